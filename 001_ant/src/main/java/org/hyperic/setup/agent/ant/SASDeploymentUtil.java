/*
 * Supports the agent setup tasks with file-system work against an agent install, and collects a
 * text log instead of throwing on most failures. Callers construct it with a home path, call
 * setInstallerBase, which also derives homeBase, run one process method, then call getErrorLog,
 * which returns and clears the collected entries. The static findSASHome variants derive a home
 * directory by cutting a path at a fixed directory name. The config fix deletes leftover files,
 * copies jars over their duplicates, and removes native sigar libraries that do not match the
 * running OS, chosen from the os.name property.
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
     * Used only as the last path segment when the agent home has to be built from SASHomePath.
     */
    private static final String evmVer = "2.5";

    private String SASHomePath = null;

    private String installerBase = null;
    /**
     * Canonical parent directory of installerBase, or null when canonicalization failed.
     */
    private String homeBase = null;
    /**
     * Newline-joined entries, reset to empty by getErrorLog; it holds progress lines as well as
     * failures.
     */
    private String errlog = "";

    public SASDeploymentUtil(String sashome) {
        SASHomePath = sashome;
        installerBase = null;
        errlog = "";
    }

    public void setInstallerBase(String installerBase) {
        this.installerBase = installerBase;
        try {
            // Example: installerBase "/opt/h/agent/installer" gives homeBase "/opt/h/agent",
            // because getCanonicalPath resolves the "..". A null installerBase makes File treat
            // ".." as relative to the working directory.
            File agentsashome = new File(installerBase, "..");
            homeBase = agentsashome.getCanonicalPath();
        } catch (IOException e) {
            homeBase = null;
        }
    }

    public String getHomeBase() {
        return homeBase;
    }

    /**
     * Each call hands back only what was added since the previous call, which the tasks rely on
     * when they read once before and once after a process method.
     */
    public String getErrorLog() {
        String log = errlog;
        errlog = "";
        return log;
    }

    /**
     * Null and empty entries are ignored, and a newline is added only between entries; adding "a"
     * then "b" gives "a\nb".
     */
    public void addErrorLog(String log) {
        if (log == null)
            return;
        if (log.isEmpty())
            return;
        if (!errlog.isEmpty())
            errlog = errlog + "\n";
        errlog = errlog + log;
    }

    /**
     * Cuts java.home at the first occurrence of the marker. For example,
     * "/opt/h/SASPrivateJavaRuntimeEnvironment/jre" becomes "/opt/h/", which is returned canonical
     * as "/opt/h". It returns null when the marker is absent, the directory does not exist, or
     * canonicalization throws.
     */
    public static String findSASHome() {
        String javaHome = System.getProperty("java.home");
        int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
        if (idx != -1)
            try {
                File sashome = new File(javaHome.substring(0, idx));
                if (!sashome.exists())
                    return null;
                else
                    return sashome.getCanonicalPath();
            } catch (IOException e) {
                return null;
            }
        else
            return null;
    }

    /**
     * Works the same way on a caller-supplied path cut at the agent directory name, and a null
     * argument gives null.
     */
    public static String findSASHome(String evhome) {
        if (evhome != null) {
            int idx = evhome.indexOf("SASEnvironmentManagerAgent");
            if (idx != -1)
                try {
                    File sashome = new File(evhome.substring(0, idx));
                    if (!sashome.exists())
                        return null;
                    else
                        return sashome.getCanonicalPath();
                } catch (IOException e) {
                    return null;
                }
        }
        return null;
    }

    public static String setupXmlBegin(String sashome, String evinstallerbase) {
        if (sashome == null)
            return null;
        if (evinstallerbase == null)
            return null;

        return null;
    }

    public List<String> parseDeploymentRegistry() {
        // Delegates with the home path given at construction; without one the result is null, not
        // an empty list.
        if (SASHomePath != null)
            return parseDeploymentRegistry(SASHomePath);
        return null;
    }

    public List<String> parseDeploymentRegistry(String sashomepath) {
        List<String> configPathList = new ArrayList<String>();
        return configPathList;
    }

    public List<String> findConfigLevelList(String configPath) {
        List<String> SASConfigLevelDirList = new ArrayList<String>();
        return SASConfigLevelDirList;
    }

    public void processEVMAgentPreInstallerTask() {
        String evmagentsashome = null;
        // Prefers the parent of the installer base when setInstallerBase resolved one; otherwise
        // the home is built as SASHomePath/SASEnvironmentManagerAgent/evmVer.
        if (homeBase != null) {
            evmagentsashome = homeBase;
        }
        if (evmagentsashome == null) {
            evmagentsashome = SASHomePath + "/SASEnvironmentManagerAgent/" + evmVer;
        }
        processEVMAgentPreInstallerTask(evmagentsashome);
    }

    public void processEVMAgentPreInstallerTask(String EVMAgentSASHome) {
        File hotfixdir = new File(EVMAgentSASHome, "hotfix");
        if (!hotfixdir.exists()) {
            return;
        }
    }

    /**
     * Changes the directory in a fixed order: deletions, then the pdk jar sync, then OS-specific
     * pruning. A missing config base is logged and nothing is touched. Progress lines are logged
     * too, so a run on an existing directory always leaves a non-empty log for the caller to
     * print.
     */
    public void porcessEVMAgentSASConfigUIPFix(String EVMAgentConfigBase) {
        File confdir = new File(EVMAgentConfigBase);
        if (!confdir.exists()) {
            this.addErrorLog("      Config base dir is not exist: [" + confdir.toString() + "]");
            return;
        }
        // Reused as source (fi) and target (fo) for each copy below.
        File fo, fi;

        /*
         * Remove unnecessary files
         */
        /*
         * hotfixid
         */
        this.deleteFilein(confdir, "hotfix/hotfixid");
        /*
         * pdk/work
         */
        this.deleteDirin(confdir, "bundles/agent-5.8.0/pdk/work");

        /*
         * Fix duplicate jar and file
         */
        this.addErrorLog("    Synchronize duplicate jar files...");

        /* hq-pdk-5.8.0.jar */
        fi = new File(confdir, "bundles/agent-5.8.0/pdk/lib/hq-pdk-5.8.0.jar");
        // Copies only when the source exists; FileUtils.copyFile overwrites the target and, with
        // the third argument true, keeps the source's modification date, so the scripting copy
        // ends up matching the lib jar.
        if (fi.exists()) {
            fo = new File(confdir, "bundles/agent-5.8.0/pdk/plugins/scripting/hq-pdk-5.8.0.jar");
            try {
                FileUtils.copyFile(fi, fo, true);
            } catch (IOException ioe) {
                // A failed copy is logged and the remaining steps still run.
                this.addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }

        }

        /* Sigar library - OS dependent */
        String osname = null;
        // A SecurityException leaves the name null, which is logged as "[null]" and takes the
        // non-Windows path, where it is treated as Linux.
        try {
            osname = System.getProperty("os.name");
        } catch (SecurityException ex) {
            osname = null;
        }
        this.addErrorLog("    Get OS Name: [" + osname + "]");
        // For a name starting with "Windows" (e.g. "Windows 10") every listed .so/.sl library is
        // removed and the method returns early. Because of this, the sigar jar copy and the winnt
        // deletions below happen only on other platforms.
        if (osname != null && osname.startsWith("Windows")) {
            // Windows: delete the non-Windows sigar libraries
            // C Linux
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-linux.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-linux.so");
            // C HPUX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ia64-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa64-hpux-11.sl");
            // C AIX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-7.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-7.so");
            // C Solaris
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-solaris.so");

            this.addErrorLog("    Return from Windows platform.");
            return;
        }
        // Non Windows: 1)copy sigar jar file 2)delete windows sigar
        // override copy stock sigar libraries
        {
            // sigar jar
            fi = new File(confdir, "os/lax/sigar-1.6.6.13.jar");
            // Only on non-Windows platforms: the jar from os/lax overwrites the one in pdk/lib
            // when the source exists.
            if (fi.exists()) {
                fo = new File(confdir, "bundles/agent-5.8.0/pdk/lib/sigar-1.6.6.13.jar");
                try {
                    FileUtils.copyFile(fi, fo, true);
                    this.addErrorLog("    CopyFileTo: [" + fo.getPath() + "]");
                } catch (IOException ioe) {
                    this.addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                }
            }
        }
        // Windows
        this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/sigar-amd64-winnt.dll");
        this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/sigar-amd64-winnt.lib");
        this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/sigar-x86-winnt.dll");
        // The branches below are tested in order (null or Linux/LINUX, AIX, Solaris/SunOS, HP-UX,
        // anything else) and the first match wins; "SunOS" lands in the Solaris branch. Each
        // branch keeps its own platform's libraries and deletes the others. The Linux branch and
        // the default branch delete the same set, so both keep the linux .so files.
        this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/sigar-x86-winnt.lib");

        // Sigar, Keep Matched one and remove others C Library
        if (osname == null || osname.indexOf("Linux") != -1 || osname.indexOf("LINUX") != -1) {
            // Linux
            // C HPUX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ia64-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa64-hpux-11.sl");
            // C AIX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-7.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-7.so");
            // C Solaris
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-solaris.so");
        } else if (osname.indexOf("AIX") != -1) {
            // C Linux
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-linux.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-linux.so");
            // C HPUX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ia64-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa64-hpux-11.sl");
            // C Solaris
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-solaris.so");
        } else if (osname.indexOf("Solaris") != -1 || osname.indexOf("SunOS") != -1) {
            // C Linux
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-linux.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-linux.so");
            // C HPUX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ia64-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa64-hpux-11.sl");
            // C AIX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-7.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-7.so");
        } else if (osname.indexOf("HP-UX") != -1) {
            // C Linux
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-linux.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-linux.so");
            // C AIX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-7.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-7.so");
            // C Solaris
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-solaris.so");
        } else {
            // LAX
            this.addErrorLog("    Default: treat it as LAX.");
            // C HPUX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ia64-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa-hpux-11.sl");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-pa64-hpux-11.sl");
            // C AIX
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc-aix-7.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-5.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-ppc64-aix-7.so");
            // C Solaris
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-amd64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-sparc64-solaris.so");
            this.deleteFilein(confdir, "bundles/agent-5.8.0/pdk/lib/libsigar-x86-solaris.so");
        }

        // Reached after every non-Windows branch; the Windows path logs its own closing entry
        // before returning.
        this.addErrorLog("    Return from Non-Windows platform.");
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[2048];
        int bytesRead = 0;
        while ((bytesRead = is.read(buf)) != -1) {
            os.write(buf, 0, bytesRead);
        }
    }

    /**
     * The path is relative to dir; a missing file is skipped without any log entry, and a failed
     * removal is logged rather than thrown.
     */
    private void deleteFilein(File dir, String filepath) {
        File fi = new File(dir, filepath);
        if (fi.exists()) {
            try {
                // Files.delete throws if the path is a non-empty directory; that case also ends up
                // as a logged IOException.
                Files.delete(fi.toPath());
                this.addErrorLog("    Removefile: [" + fi.getPath() + "]");
            } catch (IOException ioe) {
                this.addErrorLog("IOException to Removefile: [" + fi.getPath() + "]");
            }
        }
    }

    /**
     * Removes the directory and all its contents through FileUtils.deleteDirectory. A missing
     * directory is skipped without a log entry, and a failure is logged, not thrown.
     */
    private void deleteDirin(File dir, String dirpath) {
        File fi = new File(dir, dirpath);
        if (fi.exists()) {
            try {
                FileUtils.deleteDirectory(fi);
                this.addErrorLog("    Removedir: [" + fi.getPath() + "]");
            } catch (IOException ioe) {
                this.addErrorLog("IOException to Removedir: [" + fi.getPath() + "]");
            }
        }
    }
}
