/*
 * Prepares an installed server tree by finding its installation root, probing for product
 * directories, and pruning and realigning files under a configuration base directory. The root is
 * found by cutting a path at a fixed directory-name marker and canonicalizing the part in front of
 * it. That path comes either from the running JVM's java.home or from a path the caller passes in.
 * setInstallerBase derives homeBase, and the no-argument processEVMServerPreInstallerTask prefers
 * it over a path built from the constructor's home. porcessEVMServerSASConfigUIPFix deletes listed
 * files, copies unversioned jars between lib directories, then keeps the sigar native files that
 * fit os.name. File operations report through addErrorLog, and getErrorLog returns that text and
 * clears it.
 */
package org.hyperic.setup.server.ant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Each instance holds a set of install paths and its own message log, so separate instances do not
 * mix log text. The static shipevent field is the exception: it is shared by every instance and by
 * the static methods. Callers normally construct with a home path, optionally call
 * setInstallerBase, run one of the processing methods, and then call getErrorLog to collect what
 * happened.
 */
public class SASDeploymentUtil {

    /**
     * Version segment used only when processEVMServerPreInstallerTask builds a fallback server
     * home. For example, a home of "/opt/a" gives "/opt/a/SASEnvironmentManager/2.5".
     */
    private static final String evmVer = "2.5";
    /**
     * Static, so it is shared across all instances and calls. It is written only by setupXmlBegin,
     * when one of its probed directories exists. It keeps its earlier value when no probe matches.
     */
    private static String shipevent = "";
    /**
     * Home path given to the constructor. parseDeploymentRegistry() reads it, and it is the base
     * for the fallback path in processEVMServerPreInstallerTask() when homeBase is null.
     */
    private String SASHomePath;
    private String installerBase;
    /**
     * Canonical parent of installerBase. It stays null until setInstallerBase runs, and it is
     * reset to null when canonicalization fails.
     */
    private String homeBase;
    /**
     * Newline-joined messages from addErrorLog. Despite the name, it collects progress lines such
     * as removals as well as failures. It is never null, because the constructor and getErrorLog
     * both set it to an empty string.
     */
    private String errlog;

    /**
     * homeBase is not assigned here and therefore starts as null. errlog must start as an empty
     * string rather than null, because addErrorLog calls isEmpty on it and would throw on a null
     * value.
     */
    public SASDeploymentUtil(String sashome){
        this.SASHomePath = sashome;
        this.installerBase = null;
        this.errlog = "";
    }

    /**
     * Call this before the no-argument processEVMServerPreInstallerTask if the derived homeBase
     * should be used. Otherwise that method falls back to a path built from the constructor's
     * home. Calling it again recomputes homeBase from the new value.
     */
    public void setInstallerBase(String installerBase){
        this.installerBase = installerBase;
        try{
            // homeBase is the canonical parent of installerBase. For example,
            // "/opt/a/SASEnvironmentManager/2.5/installer" gives
            // "/opt/a/SASEnvironmentManager/2.5". A null installerBase makes File resolve "..",
            // which is the parent of the working directory.
            File serversashome = new File(installerBase,"..");
            this.homeBase = serversashome.getCanonicalPath();
        }catch(IOException ioe){
            // A failed canonicalization leaves homeBase null instead of keeping a stale value, so
            // the pre-installer task takes its fallback path.
            this.homeBase = null;
        }
    }

    /**
     * Returns null before setInstallerBase has run, or when its canonicalization failed.
     */
    public String getHomeBase(){
        return this.homeBase;
    }

    /**
     * Drains the log: it returns everything collected so far and resets it. For example, after
     * addErrorLog("a") and addErrorLog("b"), the first call returns "a\nb" and an immediate second
     * call returns an empty string.
     */
    public String getErrorLog(){
        String log = this.errlog;
        this.errlog = "";
        return log;
    }

    /**
     * Null and empty messages are dropped, so they never add a blank line.
     */
    public void addErrorLog(String log){
        if( log == null ) return;
        if( log.isEmpty() ) return;
        // The newline goes in front of each message after the first. The text therefore has no
        // leading or trailing newline: adding "x" and then "y" gives "x\ny".
        if( ! this.errlog.isEmpty() ){
            this.errlog = this.errlog + "\n";
        }
        this.errlog = this.errlog + log;
    }

    
    /**
     * Derives the home from the running JVM. For example, a java.home of
     * "/opt/x/SASPrivateJavaRuntimeEnvironment/9.4/jre" is cut at the marker to "/opt/x/", which
     * becomes "/opt/x" after canonicalization. It returns null when the marker is absent, when the
     * cut path does not exist, or when canonicalization fails.
     */
    public static String findSASHome(){
        String javaHome = System.getProperty("java.home");
        // indexOf finds the first occurrence, so if the marker name appears twice in the path, the
        // cut happens at the earlier one.
        int idx = javaHome.indexOf("SASPrivateJavaRuntimeEnvironment");
        if( idx == -1 ){
            return null;
        }
        try{
            File sashome = new File(javaHome.substring(0,idx));
            if( ! sashome.exists() ){
                return null;
            }else{
                // getCanonicalPath drops the trailing separator left by the cut, resolves "." and
                // "..", and resolves symbolic links. As a result, two inputs that reach the same
                // directory give the same string.
                return sashome.getCanonicalPath();
            }
        }catch(IOException ioe){
            return null;
        }
    }

    /**
     * Same cut-and-canonicalize approach as the no-argument form, but it works on a given path and
     * uses the "SASEnvironmentManager" marker. For example,
     * "/opt/a/SASEnvironmentManager/2.5/installer" gives "/opt/a". A null argument returns null at
     * once.
     */
    public static String findSASHome(String evhome){
        if( evhome == null ) return null;
        int idx = evhome.indexOf("SASEnvironmentManager");
        if( idx == -1 ){
            return null;
        }
        try{
            File sashome = new File(evhome.substring(0,idx));
            if( ! sashome.exists() ){
                return null;
            }else{
                return sashome.getCanonicalPath();
            }
        }catch(IOException ioe){
            return null;
        }
    }

    /**
     * Both arguments must be non-null, the installer base must contain the "SASEnvironmentManager"
     * marker, and the home directory must exist. Otherwise the method returns before probing
     * anything, and shipevent is left unchanged.
     */
    public static String setupXmlBegin(String sashome, String evinstallerbase){
        if( sashome == null ) return null;
        if( evinstallerbase == null ) return null;
        // idx is used only for this presence check. The installer path is not read after it.
        int idx = evinstallerbase.indexOf("SASEnvironmentManager");
        if( idx == -1 ){
            return null;
        }
        String prepath;
        // The same variable is reused for the probes below. At this point it only confirms that
        // the home directory exists.
        File jar = new File(sashome);
        if( ! jar.exists() ){
            return null;
        }
        /* 20w34 */
        prepath = "SASDeploymentManager/9.4/products/";
        // The candidate directories are probed in the fixed order written below, relative to the
        // home directory. The first one that exists sets shipevent to the label in its comment,
        // and later candidates are not checked. If none exists, shipevent keeps whatever value an
        // earlier call left, because the field is static.
        jar = new File(sashome,prepath+"deploywiz__94554__prt__xx__sp0__1");
        if( jar.exists() ){
            shipevent = "20w34";
        }else{
            /* 20w39 */
            jar = new File(sashome,prepath+"deploywiz__94556__prt__xx__sp0__1");
            if( jar.exists() ){
                shipevent = "20w39";
            }else{
                /* 20w43 */
                jar = new File(sashome,prepath+"deploywiz__94558__prt__xx__sp0__1");
                if( jar.exists() ){
                    shipevent = "20w43";
                }else{
                    /* 20w47 */
                    jar = new File(sashome,prepath+"deploywiz__94560__prt__xx__sp0__1");
                    if( jar.exists() ){
                        shipevent = "20w47";
                    }else{
                        /* 21w04 */
                        jar = new File(sashome,prepath+"deploywiz__94562__prt__xx__sp0__1");
                        if( jar.exists() ){
                            shipevent = "21w04";
                        }else{
                            /* 21w08 */
                            jar = new File(sashome,prepath+"deploywiz__94564__prt__xx__sp0__1");
                            if( jar.exists() ){
                                shipevent = "21w08";
                            }else{
                                /* 21w13 */
                                jar = new File(sashome,prepath+"deploywiz__94566__prt__xx__sp0__1");
                                if( jar.exists() ){
                                    shipevent = "21w13";
                                }else{
                                    /* 21w17-21 */
                                    jar = new File(sashome,prepath+"deploywiz__94568__prt__xx__sp0__1");
                                    if( jar.exists() ){
                                        shipevent = "21w17-21";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }



    /**
     * The result distinguishes two cases: null means no home path was given to the constructor,
     * while a list, possibly empty, means the String overload ran.
     */
    public List<String> parseDeploymentRegistry(){

        if( this.SASHomePath != null ){
            return parseDeploymentRegistry(this.SASHomePath);
        }else{
            return null;
        }
        
    }

    /**
     * Each call creates a new ArrayList, so a caller that adds to the result does not affect later
     * calls.
     */
    public List<String> parseDeploymentRegistry(String sashomepath){

        List<String> configPathList = new ArrayList<>();
        return configPathList;

    }

    /**
     * Returns a new, separate ArrayList on every call.
     */
    public List<String> findConfigLevelList(String configPath){

        List<String> SASConfigLevelDirList = new ArrayList<>();

        return SASConfigLevelDirList;

    }

    /**
     * Picks the server home in this order: homeBase from setInstallerBase first, then a path built
     * from the constructor's home plus the fixed product directory and evmVer.
     */
    public void processEVMServerPreInstallerTask(){

        String evmserversashome = null;
        if( this.homeBase != null ){
            evmserversashome = this.homeBase;
        }
        if( evmserversashome == null ){
            // Example: with the constructor given "/opt/a" and no homeBase, this builds
            // "/opt/a/SASEnvironmentManager/2.5". Forward slashes are used here whatever the
            // platform.
            evmserversashome = SASHomePath + "/SASEnvironmentManager/" + evmVer;
        }
        processEVMServerPreInstallerTask(evmserversashome);

    }

    /**
     * A relative argument is resolved against the working directory. When the hotfix subdirectory
     * is missing, the method returns at once and changes nothing.
     */
    public void processEVMServerPreInstallerTask(String EVMServerSASHome){

        File hotfixdir = new File(EVMServerSASHome,"hotfix");
        if( ! hotfixdir.exists() ){
            return;
        }

    }

    /**
     * Runs its steps in a fixed order: existence check, removal of listed files and directories,
     * copying of unversioned jars to their sibling lib directories, removal of the os directory,
     * and the sigar step for the current platform. Each deletion or copy is independent, and a
     * failure is logged without stopping later steps. The caller reads the results through
     * getErrorLog.
     */
    public void porcessEVMServerSASConfigUIPFix(String EVMServerConfigBase){

        /* Exit when the config base dir does not exist */
        File confdir = new File(EVMServerConfigBase);
        // This is the single early exit before any change is made. The log message names the
        // missing directory.
        if( ! confdir.exists() ){
            addErrorLog("Error, Config base dir is not exist: [" + confdir.toString() + "]");
            return;
        }
        // Paths are relative to confdir and may span several levels. A path that does not exist is
        // skipped without a log entry, so running the method twice is harmless; the second run
        // just logs less.
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/admin/sql.jsp");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig.war");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/hqu/tcserverclient/public/springsource-tcserver-scripting-client-2.8.2.RELEASE.zip");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/hqu/tcserverclient/public/springsource-tcserver-scripting-client-2.9.4.RELEASE.zip");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/log4j.xml");
        // deleteDirin removes a whole directory tree, while deleteFilein removes a single path. A
        // directory entry must therefore go through deleteDirin to be removed together with its
        // contents.
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/jsp");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/com/hyperic/hq");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/org/hyperic/image");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/org/hyperic/hq/web");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/org/hyperic/hq/ui");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/tiles");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/validation");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/struts-config.xml");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/struts-config-ee.xml");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/struts-config-ext.xml");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/spring/action-servlet.xml");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/spring/action-servlet-ee.xml");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/av/resources/audio.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/av/resources/version.mov");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/av/resources/video.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/embed/resources/version.mov");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/form/resources/uploader.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/storage/Storage.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/storage/storage_dialog.fla");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/storage/storage_dialog.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/static/js/dojo/1.5/dojox/grid/compatGrid.tar.gz");
        deleteDirin(confdir,"hq-engine/hq-server/webapps/ROOT/js/timeplot/api/1.0/lib/firebug");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/av/resources/audio.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/av/resources/version.mov");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/av/resources/video.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/embed/resources/version.mov");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/form/resources/uploader.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/storage/Storage.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/storage/storage_dialog.fla");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/storage/storage_dialog.swf");
        deleteFilein(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/dojox/grid/compatGrid.tar.gz");

        // Removes individual logging configuration files spread across several subtrees, and the
        // hotfix id file.
        deleteFilein(confdir,"hqapi1-client-6.0.2/conf/log4j.properties");
        deleteFilein(confdir,"conf/log4j.xml");
        deleteFilein(confdir,"conf/server-log4j.xml");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j.xml");
        deleteFilein(confdir,"hotfix/hotfixid");
        /* Remove duplicate libraries */
        File fi;
        // Each directory is checked before its list runs, so a missing lib directory skips the
        // whole block. The names carry exact versions, so only those releases are removed.
        // Unversioned copies such as lib/ant.jar are left alone and are refreshed by the copy step
        // further down.
        fi = new File(confdir,"lib");
        if( fi.exists() ){
            deleteFilein(fi,"cm-file-monitor-1.0.1.jar");
            deleteFilein(fi,"cm-versioncontrol-1.0.1.jar");
            deleteFilein(fi,"org.eclipse.jgit-1.0.0.201106090707-r.jar");
            deleteFilein(fi,"org.eclipse.jgit.junit-1.0.0.201106090707-r.jar");
            deleteFilein(fi,"org.springframework.roo.file.monitor.polling-1.0.2.RELEASE.jar");
            deleteFilein(fi,"org.springframework.roo.file.monitor-1.0.2.RELEASE.jar");
            deleteFilein(fi,"org.springframework.roo.support-1.0.2.RELEASE.jar");
            deleteFilein(fi,"ant-1.7.1.jar");
            deleteFilein(fi,"ant-launcher-1.7.1.jar");
            deleteFilein(fi,"ant-1.9.13.jar");
            deleteFilein(fi,"ant-launcher-1.9.13.jar");
            deleteFilein(fi,"ant-apache-log4j-1.7.1.jar");
            deleteFilein(fi,"ant-apache-log4j.jar");
            deleteFilein(fi,"commons-logging-1.0.4.jar");
            deleteFilein(fi,"commons-logging-api-1.1.jar");
            deleteFilein(fi,"commons-lang-2.5.jar");
            deleteFilein(fi,"juli-6.0.32.jar");
            deleteFilein(fi,"juli-8.0.36.jar");
            deleteFilein(fi,"juli-9.0.10.jar");
            deleteFilein(fi,"juli-9.0.31.jar");
            deleteFilein(fi,"juli.jar");
            deleteFilein(fi,"jcl-over-slf4j-1.7.25.jar");
            deleteFilein(fi,"jcl-over-slf4j-1.6.1.jar");
            deleteFilein(fi,"log4j-1.2.14.jar");
            deleteFilein(fi,"log4j-1.2-api-2.11.1.jar");
            deleteFilein(fi,"log4j-api-2.11.1.jar");
            deleteFilein(fi,"log4j-core-2.11.1.jar");
            deleteFilein(fi,"log4j-slf4j-impl-2.11.1.jar");
            deleteFilein(fi,"slf4j-api-1.7.25.jar");
            deleteFilein(fi,"slf4j-api-1.6.1.jar");
            deleteFilein(fi,"slf4j-log4j12-1.6.1.jar");
            deleteFilein(fi,"tomcat-jdbc-7.0.19.jar");
            deleteFilein(fi,"tomcat-jdbc-8.0.30.jar");
            deleteFilein(fi,"tomcat-jdbc-8.0.36.jar");
            deleteFilein(fi,"tomcat-jdbc-9.0.10.jar");
            deleteFilein(fi,"tomcat-jdbc-9.0.31.jar");
            deleteFilein(fi,"amqp-client-2.5.0.jar");
            deleteFilein(fi,"amqp-client-3.5.7.jar");
            deleteFilein(fi,"spring-amqp.jar");
            deleteFilein(fi,"spring-rabbit.jar");
            deleteFilein(fi,"spring-amqp-1.0.0.RELEASE.jar");
            deleteFilein(fi,"spring-amqp-1.5.6.RELEASE.jar");
            deleteFilein(fi,"spring-amqp-1.7.6.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.0.0.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.5.6.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.7.6.RELEASE.jar");
            deleteFilein(fi,"spring-integration-amqp-3.0.8.RELEASE.jar");
            deleteFilein(fi,"hq-bootstrap-5.8.0.jar");
            deleteFilein(fi,"velocity-1.6.3.jar");
            deleteFilein(fi,"groovy-all-1.7.0.jar");
            deleteFilein(fi,"groovy-all-1.7.1.jar");
            deleteFilein(fi,"groovy-2.5.1.jar");
            deleteFilein(fi,"jasypt-1.8.jar");
            deleteFilein(fi,"sigar-1.6.6.13.jar");
            deleteFilein(fi,"xalan-2.7.2.jar");
            deleteFilein(fi,"serializer-2.7.2.jar");
            deleteFilein(fi,"quartz-2.3.2.jar");
        }
        // Same pattern for the client library directory. Only the listed versioned jars are
        // removed, and the unversioned jars copied in later stay.
        fi = new File(confdir,"hqapi1-client-6.0.2/lib");
        if( fi.exists() ){
            deleteFilein(fi,"httpclient-4.1.1.jar");
            deleteFilein(fi,"httpcore-4.1.jar");
            deleteFilein(fi,"httpmime-4.1.1.jar");
            deleteFilein(fi,"httpclient-4.5.1.jar");
            deleteFilein(fi,"httpcore-4.4.3.jar");
            deleteFilein(fi,"httpcore-4.4.10.jar");
            deleteFilein(fi,"httpmime-4.5.1.jar");
            deleteFilein(fi,"httpclient-4.5.6.jar");
            deleteFilein(fi,"httpclient-4.5.13.jar");
            deleteFilein(fi,"httpmime-4.5.6.jar");
            deleteFilein(fi,"httpmime-4.5.13.jar");
            deleteFilein(fi,"spring-aop-3.0.1.RELEASE.jar");
            deleteFilein(fi,"spring-asm-3.0.1.RELEASE.jar");
            deleteFilein(fi,"spring-beans-3.0.1.RELEASE.jar");
            deleteFilein(fi,"spring-context-3.0.1.RELEASE.jar");
            deleteFilein(fi,"spring-core-3.0.1.RELEASE.jar");
            deleteFilein(fi,"spring-expression-3.0.1.RELEASE.jar");
            deleteFilein(fi,"jaxb-api-2.1.jar");
            deleteFilein(fi,"jaxb-impl-2.1.jar");
            deleteFilein(fi,"jaxb-xjc-2.1.jar");
            deleteFilein(fi,"spring-aop-3.2.15.RELEASE.jar");
            deleteFilein(fi,"spring-aspects-3.2.15.RELEASE.jar");
            deleteFilein(fi,"spring-beans-3.2.15.RELEASE.jar");
            deleteFilein(fi,"spring-context-3.2.15.RELEASE.jar");
            deleteFilein(fi,"spring-core-3.2.15.RELEASE.jar");
            deleteFilein(fi,"spring-expression-3.2.15.RELEASE.jar");
            deleteFilein(fi,"commons-codec-1.4.jar");
            deleteFilein(fi,"commons-codec-1.10.jar");
            deleteFilein(fi,"commons-logging-1.0.4.jar");
            deleteFilein(fi,"log4j-1.2-api-2.11.1.jar");
            deleteFilein(fi,"log4j-api-2.11.1.jar");
            deleteFilein(fi,"log4j-core-2.11.1.jar");
            deleteFilein(fi,"log4j-1.2.14.jar");
            deleteFilein(fi,"ant-1.7.1.jar");
            deleteFilein(fi,"ant-launcher-1.7.1.jar");
            deleteFilein(fi,"ant-1.9.13.jar");
            deleteFilein(fi,"ant-launcher-1.9.13.jar");
            deleteFilein(fi,"groovy-all-1.6.7.jar");
            deleteFilein(fi,"groovy-all-1.7.1.jar");
            deleteFilein(fi,"groovy-2.5.1.jar");
            deleteFilein(fi,"jasypt-1.6.jar");
            deleteFilein(fi,"jasypt-1.9.2.jar");
        }

        // ROOT/WEB-INF/lib loses its versioned jars here. The unversioned jars it keeps, such as
        // httpclient.jar and log4j-api.jar, are the sources most of the copy step reads from
        // later.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib");
        if( fi.exists() ){
            deleteFilein(fi,"commons-fileupload-1.2.1.jar");
            deleteFilein(fi,"commons-fileupload-1.3.1.jar");
            deleteFilein(fi,"commons-fileupload-1.3.3.jar");
            deleteFilein(fi,"commons-lang-2.5.jar");
            deleteFilein(fi,"poi-3.0.1-FINAL.jar");
            deleteFilein(fi,"poi-3.10.1.jar");
            deleteFilein(fi,"cxf-api.jar");
            deleteFilein(fi,"cxf-rt-core.jar");
            deleteFilein(fi,"javax.ws.rs-api.jar");
            deleteFilein(fi,"cm-file-monitor-1.0.1.jar");
            deleteFilein(fi,"cm-versioncontrol-1.0.1.jar");
            deleteFilein(fi,"org.eclipse.jgit-1.0.0.201106090707-r.jar");
            deleteFilein(fi,"org.eclipse.jgit.junit-1.0.0.201106090707-r.jar");
            deleteFilein(fi,"commons-logging-1.0.4.jar");
            deleteFilein(fi,"commons-logging-api-1.1.jar");
            deleteFilein(fi,"jcl-over-slf4j-1.7.25.jar");
            deleteFilein(fi,"jcl-over-slf4j-1.6.1.jar");
            deleteFilein(fi,"log4j-1.2.14.jar");
            deleteFilein(fi,"log4j-1.2-api-2.11.1.jar");
            deleteFilein(fi,"log4j-api-2.11.1.jar");
            deleteFilein(fi,"log4j-core-2.11.1.jar");
            deleteFilein(fi,"log4j-slf4j-impl-2.11.1.jar");
            deleteFilein(fi,"slf4j-api-1.7.25.jar");
            deleteFilein(fi,"slf4j-api-1.6.1.jar");
            deleteFilein(fi,"slf4j-log4j12-1.6.1.jar");
            deleteFilein(fi,"tomcat-jdbc-7.0.19.jar");
            deleteFilein(fi,"tomcat-jdbc-8.0.30.jar");
            deleteFilein(fi,"tomcat-jdbc-8.0.36.jar");
            deleteFilein(fi,"tomcat-jdbc-9.0.10.jar");
            deleteFilein(fi,"tomcat-jdbc-9.0.31.jar");
            deleteFilein(fi,"amqp-client-2.5.0.jar");
            deleteFilein(fi,"amqp-client-3.5.7.jar");
            deleteFilein(fi,"spring-amqp-1.0.0.RELEASE.jar");
            deleteFilein(fi,"spring-amqp-1.5.6.RELEASE.jar");
            deleteFilein(fi,"spring-amqp-1.7.6.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.0.0.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.5.6.RELEASE.jar");
            deleteFilein(fi,"spring-rabbit-1.7.6.RELEASE.jar");
            deleteFilein(fi,"spring-amqp.jar");
            deleteFilein(fi,"spring-rabbit.jar");
            deleteFilein(fi,"spring-integration-amqp-3.0.8.RELEASE.jar");
            deleteFilein(fi,"ant-1.7.1.jar");
            deleteFilein(fi,"ant-launcher-1.7.1.jar");
            deleteFilein(fi,"ant-apache-log4j-1.7.1.jar");
            deleteFilein(fi,"ant-1.9.13.jar");
            deleteFilein(fi,"ant-launcher-1.9.13.jar");
            deleteFilein(fi,"velocity-1.6.3.jar");
            deleteFilein(fi,"groovy-all-1.7.0.jar");
            deleteFilein(fi,"groovy-all-1.7.1.jar");
            deleteFilein(fi,"groovy-2.5.1.jar");
            deleteFilein(fi,"groovy-sql-2.5.1.jar");
            deleteFilein(fi,"groovy-templates-2.5.1.jar");
            deleteFilein(fi,"groovy-xml-2.5.1.jar");
            deleteFilein(fi,"jasypt-1.8.jar");
            deleteFilein(fi,"sigar-1.6.6.13.jar");
            deleteFilein(fi,"xalan-2.7.2.jar");
            deleteFilein(fi,"serializer-2.7.2.jar");
            deleteFilein(fi,"httpclient-4.1.1.jar");
            deleteFilein(fi,"httpclient-4.5.6.jar");
            deleteFilein(fi,"httpclient-4.5.13.jar");
            deleteFilein(fi,"httpcore-4.1.jar");
            deleteFilein(fi,"httpcore-4.4.10.jar");
            deleteFilein(fi,"quartz-2.3.2.jar");
        }

        // The second web application's lib directory gets the same versioned-name cleanup. It
        // later receives xstream, httpclient, httpcore, commons-logging-api and log4j-jcl copies,
        // and its own httpmime.jar is the source for the client copy.
        fi = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib");
        if( fi.exists() ){
            deleteFilein(fi,"org.springframework.aop-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.asm-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.beans-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.context.support-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.context-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.core-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.expression-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.oxm-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.transaction-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web.servlet-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web-3.0.4.RELEASE.jar");
            deleteFilein(fi,"org.springframework.security.config-3.0.3.RELEASE.jar");
            deleteFilein(fi,"org.springframework.security.core-3.0.3.RELEASE.jar");
            deleteFilein(fi,"org.springframework.security.web-3.0.3.RELEASE.jar");
            deleteFilein(fi,"org.springframework.js.resources-2.2.0.RELEASE.jar");
            deleteFilein(fi,"org.springframework.js.resources-2.4.2.RELEASE.jar");
            deleteFilein(fi,"org.springframework.js-2.2.0.RELEASE.jar");
            deleteFilein(fi,"org.springframework.js-2.4.2.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web.servlet-3.0.7.RELEASE.jar");
            deleteFilein(fi,"org.springframework.oxm-3.0.5.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web-3.0.7.jar");
            deleteFilein(fi,"org.springframework.web-3.0.7.RELEASE.jar");
            deleteFilein(fi,"org.springframework.aop-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.aspects-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.beans-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.context.support-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.context-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.core-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.expression-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.oxm-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.transaction-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web.servlet-3.2.15.RELEASE.jar");
            deleteFilein(fi,"org.springframework.web-3.2.15.RELEASE.jar");
            deleteFilein(fi,"com.springsource.org.apache.commons.fileupload-1.2.0.jar");
            deleteFilein(fi,"commons-fileupload-1.3.1.jar");
            deleteFilein(fi,"commons-fileupload-1.3.3.jar");
            deleteFilein(fi,"com.springsource.com.thoughtworks.xstream-1.2.2.jar");
            deleteFilein(fi,"xstream-1.4.10.jar");
            deleteFilein(fi,"xstream-1.4.11.1.jar");
            deleteFilein(fi,"com.springsource.org.apache.commons.httpclient-3.1.0.jar");
            deleteFilein(fi,"httpclient-4.5.6.jar");
            deleteFilein(fi,"httpcore-4.4.10.jar");
            deleteFilein(fi,"httpmime-4.5.6.jar");
            deleteFilein(fi,"httpclient-4.5.13.jar");
            deleteFilein(fi,"httpmime-4.5.13.jar");
            deleteFilein(fi,"com.springsource.org.apache.commons.codec-1.3.0.jar");
            deleteFilein(fi,"commons-codec-1.10.jar");
            deleteFilein(fi,"xpp3_min-1.1.4c.jar");
            deleteFilein(fi,"com.springsource.org.apache.commons.io-1.4.0.jar");
            deleteFilein(fi,"commons-io-2.6.jar");
            deleteFilein(fi,"com.springsource.org.xmlpull-1.1.3.4-O.jar");
            deleteFilein(fi,"xmlpull-1.1.3.1.jar");
            deleteFilein(fi,"com.springsource.javax.servlet.jsp.jstl-1.1.2.jar");
            deleteFilein(fi,"com.springsource.org.apache.taglibs.standard-1.1.2.jar");
            deleteFilein(fi,"standard-impl-1.2.5.jar");
            deleteFilein(fi,"standard-jstlel-1.2.5.jar");
            deleteFilein(fi,"standard-spec-1.2.5.jar");
        }

        // Server-level jars are removed one path at a time. The unversioned log4j-api.jar and
        // log4j-core.jar are copied back into hq-server/lib in the copy step.
        deleteFilein(confdir,"hq-engine/hq-server/bin/tomcat-juli.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/tomcat-juli-adapters.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j-1.2-api-2.11.1.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j-1.2-api.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j-api-2.11.1.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j-core-2.11.1.jar");
        deleteFilein(confdir,"hq-engine/hq-server/lib/log4j-1.2.14.jar");

        // These are plain files at the top of the engine and instance trees. deleteFilein is used,
        // so a non-empty directory at any of these paths is logged as an IOException instead of
        // being removed.
        deleteFilein(confdir,"hq-engine/README.txt");
        deleteFilein(confdir,"hq-engine/tcserver");
        deleteFilein(confdir,"hq-engine/tcserver.bat");
        deleteFilein(confdir,"hq-engine/tcruntime-admin.bat");
        deleteFilein(confdir,"hq-engine/tcruntime-admin.sh");
        deleteFilein(confdir,"hq-engine/tcruntime-ctl.bat");
        deleteFilein(confdir,"hq-engine/tcruntime-ctl.sh");
        deleteFilein(confdir,"hq-engine/tcruntime-instance.bat");
        deleteFilein(confdir,"hq-engine/tcruntime-instance.sh");
        deleteFilein(confdir,"hq-engine/hq-server/.layout");
        deleteFilein(confdir,"hq-engine/hq-server/.tc-runtime-instance");
        deleteFilein(confdir,"hq-engine/hq-server/README.txt");
        deleteFilein(confdir,"hq-engine/hq-server/bin/tcruntime-ctl.sh");
        deleteFilein(confdir,"hq-engine/hq-server/bin/init.d.sh");
        deleteFilein(confdir,"hq-engine/hq-server/conf/tcserver.keystore");
        // jasypt-1.9.2.jar is deleted here, and the unversioned jasypt.jar is copied into this
        // same directory later.
        fi = new File(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/lib");
        if( fi.exists() ){
            deleteFilein(fi,"http11ext.jar");
            deleteFilein(fi,"jasypt-1.9.2.jar");
            deleteFilein(fi,"tcServer9.jar");
            deleteFilein(fi,"ecj-4.13.jar");
            deleteFilein(fi,"ecj-4.18.jar");
        }

        // Whole directory trees are removed. Entries that are missing or are not directories are
        // skipped without a log line.
        deleteDirin(confdir,"hq-engine/lib");
        deleteDirin(confdir,"hq-engine/licenses");
        deleteDirin(confdir,"hq-engine/templates");
        deleteDirin(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/lib/security");
        deleteDirin(confdir,"hq-engine/bash_completion");
        deleteDirin(confdir,"hq-engine/hq-server/temp/hqu");
        deleteDirin(confdir,"hq-engine/hq-server/temp/pdknull/work/lib");
        deleteDirin(confdir,"hq-engine/hq-server/work/Catalina/localhost");

        // The paths below include nested class files. The "$" is a literal character in the file
        // name, so nothing is substituted.
        fi = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF");
        if( fi.exists() ){
            deleteFilein(fi,"lib/com.springsource.org.apache.commons.logging-1.1.1.jar");
            deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/services/SettingsLoaderImpl.class");
            deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/HqAuthenticationFilter.class");
            deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/UntrustedSSLProtocolSocketFactory.class");
            deleteFilein(fi,"classes/com/springsource/hq/plugin/tcserver/serverconfig/web/support/UntrustedSSLProtocolSocketFactory$BogusTrustManager.class");
            deleteFilein(fi,"classes/log4j.xml");
        }
        
        /* Sync duplicate jar files */
        addErrorLog("    Synchronize duplicate jar files...");

        // Copy blocks follow one pattern: when the source jar exists, it overwrites each target in
        // turn. Passing true keeps the source's modification time. One try covers the whole block,
        // so the first failing copy skips the rest of that block. fo is reassigned before each
        // copy, so the logged path is the target that failed.
        fi = new File(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/lib/tomcat-jdbc.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/tomcat-jdbc.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"lib/tomcat-jdbc.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // Only one target here. The source is the engine's bin copy of tomcat-juli.jar, which goes
        // into the shared lib directory.
        fi = new File(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/bin/tomcat-juli.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/tomcat-juli.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // Only xalan.jar is checked. fi is then switched to serializer.jar inside the try, so a
        // missing serializer.jar surfaces as an IOException and is logged against
        // lib/serializer.jar, after xalan.jar has already been copied.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/xalan.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/xalan.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/serializer.jar");
                fo = new File(confdir,"lib/serializer.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // xstream.jar goes both to the shared lib directory and to the second web application.
        // That web application's versioned xstream jars were removed earlier.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/xstream.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/xstream.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/xstream.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/postgresql.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/postgresql.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/icu4j.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/icu4j.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // groovy.jar is mirrored into the shared lib directory and into the client lib directory.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/groovy.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/groovy.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/groovy.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // httpclient.jar and httpcore.jar each go to three targets in the order shown. A failure
        // at the second target leaves the third unchanged.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/httpclient.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/httpclient.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/httpclient.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/httpclient.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/httpcore.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/httpcore.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/httpcore.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/httpcore.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // Unlike most blocks, the source here is the second web application's lib directory, not
        // ROOT/WEB-INF/lib. The only target is the client lib directory.
        fi = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/httpmime.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"hqapi1-client-6.0.2/lib/httpmime.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/ant.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/ant.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/ant.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/ant-launcher.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/ant-launcher.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/ant-launcher.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/commons-logging-api.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/commons-logging-api.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/commons-logging-api.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/commons-logging-api.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // This jar has a single target. The copy into hq-server/lib of this jar was deleted
        // earlier and is not restored here.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/log4j-1.2-api.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"hqapi1-client-6.0.2/lib/log4j-1.2-api.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/log4j-jcl.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/log4j-jcl.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/log4j-jcl.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/log4j-jcl.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // log4j-api.jar and log4j-core.jar are also copied into hq-server/lib, where their
        // versioned names were deleted earlier in this method.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/log4j-api.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/log4j-api.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/lib/log4j-api.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/log4j-api.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/log4j-core.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/log4j-core.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/hq-server/lib/log4j-core.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/log4j-core.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // jasypt.jar has three targets, including the engine lib directory that lost
        // jasypt-1.9.2.jar above.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/jasypt.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/jasypt.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hq-engine/tomcat-9.0.31.A.RELEASE/lib/jasypt.jar");
                FileUtils.copyFile(fi,fo,true);
                fo = new File(confdir,"hqapi1-client-6.0.2/lib/jasypt.jar");
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/jasypt-spring.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/jasypt-spring.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/quartz.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/quartz.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // The hq-*-5.8.0 jars keep their version in the target name. Each one is copied only into
        // the shared lib directory.
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/hq-server-5.8.0.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/hq-server-5.8.0.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/hq-util-5.8.0.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/hq-util-5.8.0.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/hq-common-5.8.0.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/hq-common-5.8.0.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/hq-pdk-5.8.0.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/hq-pdk-5.8.0.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/hq-lather-5.8.0.jar");
        if( fi.exists() ){
            File fo = new File(confdir,"lib/hq-lather-5.8.0.jar");
            try{
                FileUtils.copyFile(fi,fo,true);
            }catch(IOException ioe){
                addErrorLog("IOException to SynchFile: [" + fo.getPath() + "]");
            }
        }
        // The os directory is removed after the copy step and before the platform-specific step.
        // Nothing below reads from it.
        deleteDirin(confdir,"os");

        /* Keep only the sigar libraries of the current platform */
        String osname;
        // If a security manager blocks the property read, osname becomes null, and the null is
        // then handled by the Windows branch below.
        try {
            osname = System.getProperty("os.name");
        } catch ( SecurityException ex ) {
            osname = null;
        }
        addErrorLog("    Get OS Name: [" + osname + "]");
        // The Windows test is a case-sensitive prefix match: "Windows 10" matches, "windows" does
        // not. Every other value goes to the else branch.
        if( ( osname == null ) || osname.startsWith("Windows") ) {
            // On Windows, lib/sigar.jar is the source and goes into WEB-INF/lib; it is removed only
            // once copied. Removal only runs when lib/sigar.jar exists; if it is absent, nothing
            // below in this branch runs except the log line and return.
            fi = new File(confdir,"lib/sigar.jar");
            if( fi.exists() ) {
                File fo = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/sigar.jar");
                if( fo.exists() ) {
                    // The old target is deleted before the copy. If the copy then fails,
                    // WEB-INF/lib has no sigar.jar, while lib/sigar.jar is still in place because
                    // its removal sits after the copy inside the try.
                    fo.delete();
                }
                try {
                    FileUtils.copyFile(fi,fo,true);
                    deleteFilein(confdir,"lib/sigar.jar");
                } catch (IOException ioe) {
                    addErrorLog("IOException to Windows CopyFile: [" + fo.getPath() + "]");
                }
                deleteFilein(confdir,"lib/sigar-1.6.6.13.jar");
                deleteFilein(confdir,"lib/sigar-amd64-winnt.dll");
                deleteFilein(confdir,"lib/sigar-amd64-winnt.lib");
                deleteFilein(confdir,"lib/sigar-x86-winnt.dll");
                deleteFilein(confdir,"lib/sigar-x86-winnt.lib");
                deleteFilein(confdir,"lib/libsigar-amd64-linux.so");
                deleteFilein(confdir,"lib/libsigar-amd64-solaris.so");
                deleteFilein(confdir,"lib/libsigar-ia64-hpux-11.sl");
                deleteFilein(confdir,"lib/libsigar-pa-hpux-11.sl");
                deleteFilein(confdir,"lib/libsigar-pa64-hpux-11.sl");
                deleteFilein(confdir,"lib/libsigar-ppc-aix-5.so");
                deleteFilein(confdir,"lib/libsigar-ppc-aix-7.so");
                deleteFilein(confdir,"lib/libsigar-ppc64-aix-5.so");
                deleteFilein(confdir,"lib/libsigar-ppc64-aix-7.so");
                deleteFilein(confdir,"lib/libsigar-sparc-solaris.so");
                deleteFilein(confdir,"lib/libsigar-sparc64-solaris.so");
                deleteFilein(confdir,"lib/libsigar-x86-linux.so");
                deleteFilein(confdir,"lib/libsigar-x86-solaris.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-linux.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-linux.so");
                deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
            }
            // The Windows branch ends the method here, so the Linux cleanup after the else branch
            // never runs on Windows.
            addErrorLog("    Return from Windows platform.");
            return;
        }else{
            // Every non-Windows platform first loses the four winnt native files in both
            // WEB-INF/lib and lib.
            fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib");
            if( fi.exists() ){
                deleteFilein(fi,"sigar-amd64-winnt.dll");
                deleteFilein(fi,"sigar-amd64-winnt.lib");
                deleteFilein(fi,"sigar-x86-winnt.dll");
                deleteFilein(fi,"sigar-x86-winnt.lib");
            }
            deleteFilein(confdir,"lib/sigar-amd64-winnt.dll");
            deleteFilein(confdir,"lib/sigar-amd64-winnt.lib");
            deleteFilein(confdir,"lib/sigar-x86-winnt.dll");
            deleteFilein(confdir,"lib/sigar-x86-winnt.lib");
            // Two case-sensitive spellings are tested. "Linux" skips this block and falls through
            // to the Linux cleanup at the end. "AIX", "SunOS", "HP-UX" and any other name enter
            // the block.
            if( (osname.indexOf("Linux")==-1) && (osname.indexOf("LINUX")==-1) ) {
                // The mock jar is deleted only on non-Linux platforms. On Linux it stays in lib.
                deleteFilein(confdir,"lib/sas.hyperic.hq-sigarmock.jar");
                // On non-Linux platforms, lib gets a fresh copy of WEB-INF/lib/sigar.jar. Any
                // existing one is deleted first, so a failed copy leaves no sigar.jar in lib.
                fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/sigar.jar");
                if( fi.exists() ){
                    File fo = new File(confdir,"lib/sigar.jar");
                    if( fo.exists() ) fo.delete();
                    try {
                        FileUtils.copyFile(fi,fo,true);                    
                    } catch (IOException ioe) {
                        addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                    }
                }
                // The tests run in this order: AIX, then Solaris or SunOS, then HP-UX, then the
                // default. A name containing more than one of these strings takes the first
                // matching branch.
                if( osname.indexOf("AIX") != -1 ) {
                    // Each platform native file found in WEB-INF/lib replaces its namesake in lib.
                    // The WEB-INF/lib copy is kept, and a missing source leaves lib unchanged for
                    // that file.
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-ppc-aix-5.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-ppc-aix-7.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-ppc64-aix-5.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-ppc64-aix-7.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    // After the copies, every other platform's native files are removed from
                    // WEB-INF/lib. Other platforms' files in lib are not touched in this branch.
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
                } else if ( osname.indexOf("Solaris") != -1 || osname.indexOf("SunOS") != -1 ) {
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-amd64-solaris.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-sparc-solaris.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-sparc64-solaris.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-x86-solaris.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
                } else if ( osname.indexOf("HP-UX") != -1 ) {
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-ia64-hpux-11.sl");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-pa-hpux-11.sl");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-pa64-hpux-11.sl");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-linux.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
                } else {
                    /* Default: treat it as LAX */
                    addErrorLog("    Default: treat it as LAX.");
                    // The default branch handles any non-Windows, non-Linux name not matched
                    // above, for example "Mac OS X". It copies the two Linux .so files into lib
                    // and removes the HP-UX, AIX and Solaris files from WEB-INF/lib.
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-linux.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-amd64-linux.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    fi = new File(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-linux.so");
                    if( fi.exists() ){
                        File fo = new File(confdir,"lib/libsigar-x86-linux.so");
                        if( fo.exists() ) fo.delete();
                        try {
                            FileUtils.copyFile(fi,fo,true);                    
                        } catch (IOException ioe) {
                            addErrorLog("IOException to CopyFile: [" + fo.getPath() + "]");
                        }
                    }
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
                    deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
                }
                // Every non-Linux path ends here, so the Linux cleanup below runs only when
                // os.name contains "Linux" or "LINUX".
                addErrorLog("    Return from Non-Windows platform.");
                return;
            }
            /* Linux */
            deleteFilein(confdir,"lib/sigar.jar");
            // On Linux, lib loses sigar.jar and every listed native file, including the Linux
            // ones. WEB-INF/lib loses only the non-Linux files, so its sigar.jar and Linux .so
            // files are kept. The sigarmock jar in lib is not deleted on this path.
            deleteFilein(confdir,"lib/libsigar-amd64-linux.so");
            deleteFilein(confdir,"lib/libsigar-x86-linux.so");
            deleteFilein(confdir,"lib/libsigar-ia64-hpux-11.sl");
            deleteFilein(confdir,"lib/libsigar-pa-hpux-11.sl");
            deleteFilein(confdir,"lib/libsigar-pa64-hpux-11.sl");
            deleteFilein(confdir,"lib/libsigar-ppc-aix-5.so");
            deleteFilein(confdir,"lib/libsigar-ppc-aix-7.so");
            deleteFilein(confdir,"lib/libsigar-ppc64-aix-5.so");
            deleteFilein(confdir,"lib/libsigar-ppc64-aix-7.so");
            deleteFilein(confdir,"lib/libsigar-amd64-solaris.so");
            deleteFilein(confdir,"lib/libsigar-sparc-solaris.so");
            deleteFilein(confdir,"lib/libsigar-sparc64-solaris.so");
            deleteFilein(confdir,"lib/libsigar-x86-solaris.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ia64-hpux-11.sl");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa-hpux-11.sl");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-pa64-hpux-11.sl");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-5.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc-aix-7.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-5.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-ppc64-aix-7.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-amd64-solaris.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc-solaris.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-sparc64-solaris.so");
            deleteFilein(confdir,"hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/libsigar-x86-solaris.so");
        }
    }

    private void copyStream(InputStream is, OutputStream os) throws IOException {
        final byte[] buf = new byte[2048];
        int bytesRead=0;
        while( true ) {
            bytesRead = is.read(buf);
            if (bytesRead==-1) break;
            os.write(buf,0,bytesRead);
        }
    }

   
    /**
     * filepath may contain subdirectories; it is resolved against dir. A log entry is written
     * whenever the path existed at the check: the removal, or its IOException.
     */
    private void deleteFilein(File dir, String filepath){
        File fi = new File(dir,filepath);
        if( fi.exists() ){
            try{
                // Files.delete removes a file or an empty directory. A non-empty directory raises
                // an IOException, and so does a path that disappeared after the exists check.
                // Either way, the failure is logged and the caller continues.
                Files.delete(fi.toPath());
                addErrorLog("    Removefile: [" + fi.getPath() + "]");
            }catch(IOException ioe){
                addErrorLog("IOException to Removefile: [" + fi.getPath() + "]");
            }
        }
    }

    /**
     * Removes a directory tree given as a path relative to dir. A missing path, or one that is a
     * regular file, returns without a log entry.
     */
    private void deleteDirin(File dir, String dirpath){
        File fi = new File(dir,dirpath);
        if( ! fi.exists() ) return;
        if( ! fi.isDirectory() ) return;
        try{
            // The deletion is recursive. If it fails partway, some contents may already be gone
            // when the IOException is logged.
            FileUtils.deleteDirectory(fi);
            addErrorLog("    DeleteDirectory: [" + fi.getPath() + "]");
        }catch(IOException ioe){
            addErrorLog("IOException to DeleteDirectory: [" + fi.getPath() + "]");
        }
    }

}
