/*
 * Runs as an Ant task that cleans up an agent configuration directory and reports what was done
 * through the project log. execute resolves a home path, falling back to
 * SASDeploymentUtil.findSASHome. It then builds a SASDeploymentUtil and gives it the installer
 * base. Finally it runs porcessEVMAgentSASConfigUIPFix on agentConfigBase and prints the log the
 * utility built up. Both the home path and agentConfigBase must end up non-null, or the build
 * fails.
 */
package org.hyperic.setup.agent.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class AgentHotFixTask extends Task {
    private String SASHomePath = null;
    private Project itsProject = null;
    /**
     * Created on the first execute and kept afterwards, so a later execute reuses the home path it
     * was built with.
     */
    private SASDeploymentUtil sdu = null;
    private String agentConfigBase = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";

    public AgentHotFixTask() {
        super();
    }

    public void setInstallerBase(String installerBase) {
        this.installerBase = installerBase;
    }

    public void setAgentConfigBase(String agentConfigBase) {
        this.agentConfigBase = agentConfigBase;
    }

    public void setSASHomePath(String SASHomePath) {
        this.SASHomePath = SASHomePath;
    }

    public void execute() throws BuildException {
        if (SASHomePath == null)
            SASHomePath = SASDeploymentUtil.findSASHome();
        // A null here means the attribute was unset and the java.home lookup found nothing, so the
        // build fails before any utility is created.
        if (SASHomePath == null) {throw new BuildException("Error: SASHomePath is null!");}
        if (this.sdu == null)
            this.sdu = new SASDeploymentUtil(SASHomePath);
        this.sdu.setInstallerBase(installerBase);

        if (agentConfigBase == null) {throw new BuildException("Error: AgentConfigBase is null!");}

        // This first read empties the utility's log, so the second read holds only entries from
        // the UIPFix call.
        String retstr = this.sdu.getErrorLog();
        this.sdu.porcessEVMAgentSASConfigUIPFix(agentConfigBase);
        retstr = this.sdu.getErrorLog();
        if (!retstr.isEmpty()) {
            this.errOutput("      UIPFix log: [\n" + retstr + "\n    ]");
        }
    }

    public void setOutputPrefix(String p) {
        this.itsOutputPrefix = p;

    }

    public void errOutput(String msg) {
        // The project is looked up once and cached; with none attached, the message is silently
        // dropped.
        if (itsProject == null) {
            itsProject = getProject();
            if (itsProject == null) {
                return; // can't send output
            }
        }
        itsProject.log(itsOutputPrefix + msg);
    }
}
