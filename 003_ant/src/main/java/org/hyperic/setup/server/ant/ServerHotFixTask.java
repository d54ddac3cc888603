/*
 * An Ant task that finds a SAS home path, builds a SASDeploymentUtil for it, runs
 * porcessEVMServerSASConfigUIPFix on the configured server config base, and writes any resulting
 * error log text to the project log. Ant calls the setters from task attributes before execute.
 */
package org.hyperic.setup.server.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class ServerHotFixTask extends Task {
    private String            SASHomePath= null;
    private Project           itsProject= null;
    private SASDeploymentUtil sdu= null;
    private String            serverConfigBase= null;
    private String            installerBase= null;
    
    private String            itsOutputPrefix = "";
    
    public ServerHotFixTask() {
        super();
        
    }
    
    public void setInstallerBase(String installerBase) {
        this.installerBase= installerBase;
    }
    
    public void setServerConfigBase(String serverConfigBase) {
        this.serverConfigBase= serverConfigBase;
    }
    
    public void setSASHomePath(String SASHomePath) {
        this.SASHomePath= SASHomePath;
    }
    
    public void execute() throws BuildException {
        // When no SASHomePath attribute was given, SASDeploymentUtil.findSASHome supplies one; the
        // next check fails the build if that lookup also gave null.
        if(SASHomePath == null) 
            SASHomePath= SASDeploymentUtil.findSASHome();
        
        if(SASHomePath == null) 
            throw new BuildException("Error: SASHomePath is null!");
        
        // The utility is created once per task instance and reused on later execute calls, but
        // installerBase is set on it again each time.
        if(sdu == null) 
            sdu= new SASDeploymentUtil(SASHomePath);
        sdu.setInstallerBase(installerBase);
        
        // This check comes after the utility is built, yet a missing serverConfigBase still fails
        // the build before the fix runs.
        if(serverConfigBase == null)
            throw new BuildException("Error: ServerConfigBase is null!");
        
        String retstr= sdu.getErrorLog();
        sdu.porcessEVMServerSASConfigUIPFix(serverConfigBase);
        // Only the error log read after the fix decides what is reported; an empty string means
        // nothing is logged.
        retstr= sdu.getErrorLog();
        if(!retstr.isEmpty()) {
            errOutput("      UIPFix log: [\n" + retstr + "\n    ]");
        }
    }
    
    public void setOutputPrefix(String p) {
        itsOutputPrefix= p;
    }
    public void errOutput(String msg) {
        // The project is fetched on first use and cached; with no project the message is dropped
        // without any output.
        if(itsProject == null) {
            itsProject= getProject();
            if(itsProject == null) return;
        }
        
        itsProject.log(itsOutputPrefix + msg);
    }
}
