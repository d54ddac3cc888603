/*
 * Helper that holds a SAS home path, an installer base and a log of messages. File operations add
 * their results to this log instead of throwing, and callers drain it with getErrorLog. The main
 * routine, porcessEVMAgentSASConfigUIPFix, first removes a stale hotfixid file. On Windows it then
 * copies sigar files from the hotfix folder under the SAS home into the config's bundle lib
 * directory. On other systems it deletes the winnt sigar libraries and .bat scripts instead. The
 * static findSASHome variants find the SAS home by cutting a path at a marker directory name.
 */
package org.hyperic.setup.agent.ant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SASDeploymentUtil {
    /**
     * Version segment for the default agent home and hotfix paths, e.g.
     * "<SASHome>/SASEnvironmentManagerAgent/2.5/hotfix".
     */
    private static final String evmVer = "2.5";

    private String SASHomePath=null;
    private String installerBase=null;
    private String homeBase;
    /**
     * Messages are joined by newlines; the constructor sets this to empty so the appending code
     * never sees null.
     */
    private String errlog=null;


    public SASDeploymentUtil(String sashome){
        SASHomePath = sashome;
        installerBase = null;
        errlog="";
    }
    /**
     * homeBase becomes the canonical parent of the installer base, e.g. "/opt/sas/agent/installer"
     * gives "/opt/sas/agent". If installerBase is null, ".." resolves against the working
     * directory. If canonicalization fails, homeBase is null and processEVMAgentPreInstallerTask
     * falls back to the default path.
     */
    public void setInstallerBase(String installerBase){
        this.installerBase = installerBase;
        try {
            File agentsashome = new File(installerBase,"..");
            homeBase = agentsashome.getCanonicalPath();
        } catch (IOException e) {homeBase=null;}
    }

    public String getHomeBase(){
        return homeBase;
    }

    /**
     * Returns the log and then resets it, so calling this before an operation discards earlier
     * messages.
     */
    public String getErrorLog(){
        String log=errlog;
        errlog="";
        return log;
    }
    /**
     * Null and empty entries are ignored, and a newline goes only between entries: adding "a" then
     * "b" gives "a\nb".
     */
    public void addErrorLog(String log){
        if (log==null) return;
        if (log.isEmpty()) return;
        if (!errlog.isEmpty()) errlog+="\n";
        errlog+=log;
    }

    /*
     * findSASHome from java.home property;
     */
    public static String findSASHome(){
        // Keeps the part of java.home before the marker, e.g.
        // "/sas/home/SASPrivateJavaRuntimeEnvironment/jre" gives "/sas/home". Returns null if the
        // marker is absent, the directory does not exist or canonicalization fails.
        String javaHome = System.getProperty("java.home");
        int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
        if (idx!=-1) {
            try {
                File sashome = new File(javaHome.substring(0,idx));
                if (!sashome.exists()) {
                    return null;
                }
                else {
                    return sashome.getCanonicalPath();
                }
            } catch (IOException e) {return null;}
        }
        return null;
    }
    /*
     * findSASHome from EVMAgent home path;
     */
    public static String findSASHome(String evhome){
        // Same prefix cut as the other overload, using the agent directory name as the marker; a
        // null path gives null.
        if (evhome!=null) {
            int idx = evhome.indexOf("SASEnvironmentManagerAgent");
            if (idx!=-1) {
                try {
                    File sashome = new File(evhome.substring(0,idx));
                    if (!sashome.exists()) {
                        return null;
                    }
                    else {
                        return sashome.getCanonicalPath();
                    }
                } catch (IOException e) {return null;}
            }
        }
        return null;
    }

    public static String setupXmlBegin(String sashome, String evinstallerbase){
        String retval=null;
        if (sashome==null) return null;
        if (evinstallerbase==null) return null;

        return retval;
    }


    public List<String> parseDeploymentRegistry(){
        if (SASHomePath!=null)
            return parseDeploymentRegistry(SASHomePath);
        return null;
    }
    public List<String> parseDeploymentRegistry(String sashomepath){
        List<String> configPathList = new ArrayList<String>();

        return configPathList;
    }

    public List<String> findConfigLevelList(String configPath){

        List<String> SASConfigLevelDirList = new ArrayList<String>();

        return SASConfigLevelDirList;
    }

    /**
     * Prefers the canonical parent of the installer base and otherwise builds the default agent
     * home under SASHomePath.
     */
    public void processEVMAgentPreInstallerTask(){
        String evmagentsashome=null;
        if (homeBase!=null)
            evmagentsashome = homeBase;
        if (evmagentsashome==null)
            evmagentsashome = SASHomePath+"/SASEnvironmentManagerAgent/"+evmVer;
        processEVMAgentPreInstallerTask(evmagentsashome);
    }


    public void processEVMAgentPreInstallerTask(String EVMAgentSASHome){

        //check hotfix dir exist or not.
        File hotfixdir = new File(EVMAgentSASHome ,"hotfix");
        if (!hotfixdir.exists()) return;
    }

    public void porcessEVMAgentSASConfigUIPFix(String EVMAgentConfigBase){
        // The hotfix source is always under SASHomePath with the fixed version, regardless of the
        // installer base.
        String hotfixdir = this.SASHomePath+"/SASEnvironmentManagerAgent/"+evmVer+"/hotfix";

        /*in agent SASConfig home*/
        File confdir = new File(EVMAgentConfigBase);
        // A missing config directory is logged and stops the fix before anything is deleted or
        // copied.
        if (!confdir.exists()) {
            this.addErrorLog("      Config base dir is not exist: ["+confdir.toString()+"]");
            return;
        }

        //remove old hotfixid file
        deleteFilein(confdir, "hotfix/hotfixid");

        String osname;
        try {
            // If the property cannot be read, osname is null and the non-Windows deletion branch
            // runs.
            osname=System.getProperty("os.name");
        } catch(SecurityException ex) {osname=null;}
        if (osname!=null && osname.startsWith("Windows")) {
            File fi,fo;
            //
            //sigar-1.6.6.13.jar
            String fnow="sigar-1.6.6.13.jar";
            fi = new File(hotfixdir,fnow);
            // The dll and lib are copied only when the jar is present in the hotfix folder. Each
            // copy keeps the source's modification time. A failed copy is logged and the next file
            // is still tried.
            if(fi.exists()){
                //cp hotfixdir/sigar-1.6.6.13.jar sashome/bundles/agent-5.8.0/pdk/lib
                fo = new File(confdir,"bundles/agent-5.8.0/pdk/lib/"+fnow);
                // The old target is removed first; copyFile also creates missing parent
                // directories.
                if(fo.exists())
                    fo.delete();
                try {
                    FileUtils.copyFile(fi, fo, true);
                    addErrorLog("    CopyFileTo: ["+fo.getPath()+"]");
                } catch (IOException ioe) {
                    addErrorLog("IOException to CopyFile: ["+fo.getPath()+"]");
                }

                //
                //sigar-amd64-winnt.dll
                fnow = "sigar-amd64-winnt.dll";
                fi = new File(hotfixdir,fnow);
                if(fi.exists()){
                    fo = new File(confdir,"bundles/agent-5.8.0/pdk/lib/"+fnow);
                    if(fo.exists())
                        fo.delete();
                    try {
                        FileUtils.copyFile(fi, fo, true);
                        addErrorLog("    CopyFileTo: ["+fo.getPath()+"]");
                    } catch (IOException ioe) {
                        addErrorLog("IOException to CopyFile: ["+fo.getPath()+"]");
                    }
                }
                //
                //sigar-amd64-winnt.lib
                fnow = "sigar-amd64-winnt.lib";
                fi = new File(hotfixdir,fnow);
                if(fi.exists()){
                    fo = new File(confdir,"bundles/agent-5.8.0/pdk/lib/"+fnow);
                    if(fo.exists())
                        fo.delete();
                    try {
                        FileUtils.copyFile(fi, fo, true);
                        addErrorLog("    CopyFileTo: ["+fo.getPath()+"]");
                    } catch (IOException ioe) {
                        addErrorLog("IOException to CopyFile: ["+fo.getPath()+"]");
                    }
                }

            }
        }
        else //not Windows
        {
            //remove legacy sigars and props for non-windows systems
            deleteFilein(confdir,"bundles/agent-5.8.0/pdk/lib/sigar-amd64-winnt.dll");
            deleteFilein(confdir,"bundles/agent-5.8.0/pdk/lib/sigar-amd64-winnt.lib");
            deleteFilein(confdir,"bundles/agent-5.8.0/pdk/lib/sigar-x86-winnt.dll");
            deleteFilein(confdir,"bundles/agent-5.8.0/pdk/lib/sigar-x86-winnt.lib");

            // The .bat launchers are removed from both the config bin and the bundle bin.
            deleteFilein(confdir,"bin/hq-agent.bat");
            deleteFilein(confdir,"bundles/agent-5.8.0/bin/hq-agent.bat");
            deleteFilein(confdir,"bundles/agent-5.8.0/bin/hq-agent-nowrapper.bat");

        }
    }

    /**
     * Copies in chunks of up to 2048 bytes until read returns -1; neither stream is closed here.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[2048]; // arbitrary size
        int bytesRead = 0;
        while ((bytesRead=is.read(buf)) != -1) {
            os.write(buf,0,bytesRead);
        }
    }
    /**
     * Resolves filepath under dir and acts only if it exists. Success and failure are both logged,
     * so an I/O error never reaches the caller.
     */
    private  void deleteFilein(File dir,String filepath){
        File fi = new File(dir,filepath);
        if(fi.exists())
        {
            try {
                Files.delete(fi.toPath());
                addErrorLog("    Removefile: ["+fi.getPath()+"]");
            } catch (IOException ioe) {
                addErrorLog("IOException to Removefile: ["+fi.getPath()+"]");
            }
        }
    }
    /**
     * Removes the directory recursively, with the same logging and no exception passed on.
     */
    private void deleteDirin(File dir,String dirpath){
        File fi = new File(dir,dirpath);
        if(fi.exists())
        {
            try {
                FileUtils.deleteDirectory(fi);
                addErrorLog("    Removedir: ["+fi.getPath()+"]");
            } catch (IOException ioe) {
                addErrorLog("IOException to Removedir: ["+fi.getPath()+"]");
            }
        }
    }

}
