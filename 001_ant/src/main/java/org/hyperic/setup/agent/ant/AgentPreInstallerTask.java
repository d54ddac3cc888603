/*
 * Runs as an Ant task that prepares an agent install before it is installed. It calls the static
 * setupXmlBegin with the raw attribute values. It then resolves the home path, building on the
 * java.home lookup when none was given, and requires installerBase. After that it creates a
 * SASDeploymentUtil, sets its installer base and runs processEVMAgentPreInstallerTask. Entries the
 * utility logs are printed through the Ant project logger with the configured prefix.
 */
package org.hyperic.setup.agent.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class AgentPreInstallerTask extends Task {
    private String SASHomePath = null;
    private Project itsProject = null;
    private SASDeploymentUtil sdu = null;
    private String installerBase = null;
    private String itsOutputPrefix = "";

    public AgentPreInstallerTask() {
        super();
    }

    public void setInstallerBase(String installerBase) {
        this.installerBase = installerBase;
    }

    public void setSASHomePath(String SASHomePath) {
        this.SASHomePath = SASHomePath;
    }

    public void execute() throws BuildException {
        // This runs before the home-path fallback below, so it receives SASHomePath exactly as
        // set, possibly null; a null or empty result prints nothing.
        String ret = SASDeploymentUtil.setupXmlBegin(SASHomePath, installerBase);
        if (ret != null && !ret.isEmpty())
            errOutput("EVMAgentPre: [" + ret + "]");

        if (SASHomePath == null)
            SASHomePath = SASDeploymentUtil.findSASHome();
        if (SASHomePath == null) {throw new BuildException("Error: SASHomePath is null!");}
        if (this.sdu == null)
            this.sdu = new SASDeploymentUtil(SASHomePath);

        // Checked before setInstallerBase because the utility derives its agent home from the
        // parent of this path.
        if (this.installerBase == null) {throw new BuildException("Error: installerBase is null!");}
        this.sdu.setInstallerBase(this.installerBase);

        // Draining the log first means the later read reports only what
        // processEVMAgentPreInstallerTask added.
        String retstr = this.sdu.getErrorLog();
        this.sdu.processEVMAgentPreInstallerTask();
        retstr = this.sdu.getErrorLog();
        if (!retstr.isEmpty()) {
            this.errOutput("      Error log: [" + retstr + "]");
        }
    }

    public void setOutputPrefix(String p) {
        this.itsOutputPrefix = p;

    }

    public void errOutput(String msg) {
        // The project is cached after the first lookup; with no project attached, output is
        // discarded rather than thrown.
        if (itsProject == null) {
            itsProject = getProject();
            if (itsProject == null) {
                return; // can't send output
            }
        }

        itsProject.log(itsOutputPrefix + msg);
    }
}
