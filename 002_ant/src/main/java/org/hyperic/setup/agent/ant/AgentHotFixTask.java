/*
 * Ant task that applies an agent hotfix to one agent configuration directory. It takes the SAS
 * home from the SASHomePath attribute, or else derives it from the running JVM's java.home. It
 * then creates one SASDeploymentUtil for that home, gives it the installer base, and runs
 * porcessEVMAgentSASConfigUIPFix on agentConfigBase. The utility's accumulated messages go to the
 * Ant project log, each prefixed with itsOutputPrefix.
 */
package org.hyperic.setup.agent.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class AgentHotFixTask extends Task {
    private String SASHomePath = null;
    private Project itsProject= null;
    private SASDeploymentUtil sdu = null;
    private String agentConfigBase = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";

    public void setInstallerBase(String installerBase) {
        this.installerBase =installerBase;
    }
    public void setAgentConfigBase(String s) {
        this.agentConfigBase =s;
    }
    public void setSASHomePath(String SASHomePath){
        this.SASHomePath = SASHomePath;
    }
    /**
     * Fails the build if no SAS home can be found or agentConfigBase is unset; file errors inside
     * the fix are only logged.
     */
    public void execute() throws BuildException {
        String retstr =null;

        if(SASHomePath==null){
            SASHomePath = SASDeploymentUtil.findSASHome();
        }
        if (SASHomePath==null) {
            throw new BuildException("Error: SASHomePath is null!");
        }
        // The utility is built once, so a later execute reuses the SAS home from the first call.
        if (sdu==null)
            sdu=new SASDeploymentUtil(SASHomePath);
        sdu.setInstallerBase(installerBase);

        if(agentConfigBase==null) {
            throw new BuildException("Error: AgentConfigBase is null!");
        }

        // clear any earlier log entries
        retstr = sdu.getErrorLog();

        // UIPFix
        sdu.porcessEVMAgentSASConfigUIPFix(agentConfigBase);

        retstr = sdu.getErrorLog();
        if (!retstr.isEmpty()) errOutput("      UIPFix log: ["+retstr+"]");
    }

    public void setOutputPrefix(String p) {itsOutputPrefix=p;}

    /**
     * Writes nothing when the task has no project, since there is nowhere to log.
     */
    public void errOutput(String msg) {
        if (itsProject==null) {
            itsProject=getProject();
            if (itsProject==null) return;
        }
        itsProject.log(itsOutputPrefix + msg);
    }

}
