/*
 * Checks a server hot-fix task that deletes stale files and folders, copies shared jars from one
 * source to several places, and arranges native libraries and sigar.jar between lib/ and the ROOT
 * web app's WEB-INF/lib according to os.name. setUp loads the Ant build file and points the
 * sas.home, installer and config properties at scratch folders. makeServerConfig builds the usual
 * tree; tests then add platform-specific files, call run and check the outcome with assertPresent,
 * read and the Ant log. touch writes each file's path as its content, so read reveals the
 * direction of every copy or move. os.name and java.home are restored after each test.
 */
package org.hyperic.setup.server.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ServerHotFixTask as Ant runs it, from src/test/resources/tasks.xml.
 */
public class ServerHotFixTaskTest {
    /**
     * Relative library folders of the ROOT web app, the server config web app and the API client;
     * SHARED_JARS and the native checks are built from them.
     */
    private static final String ROOT_LIB = "hq-engine/hq-server/webapps/ROOT/WEB-INF/lib/";
    private static final String CONFIG_LIB = "hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/lib/";
    private static final String CLIENT_LIB = "hqapi1-client-6.0.2/lib/";
    private static final String TOMCAT = "hq-engine/tomcat-9.0.31.A.RELEASE/";
    /**
     * Versioned or outdated files that makeServerConfig creates and every hotFix run is expected
     * to delete, marker included.
     */
    private static final String[] STALE_FILES = {"hq-engine/hq-server/webapps/ROOT/admin/sql.jsp", "conf/log4j.xml",
            "hotfix/hotfixid", "lib/ant-1.7.1.jar", CLIENT_LIB + "httpclient-4.1.1.jar", ROOT_LIB + "poi-3.10.1.jar",
            CONFIG_LIB + "xstream-1.4.10.jar", "hq-engine/hq-server/lib/log4j-api-2.11.1.jar",
            TOMCAT + "lib/jasypt-1.9.2.jar", "hq-engine/hq-server/webapps/tomcatserverconfig/WEB-INF/classes/log4j.xml",
            "hq-engine/README.txt"};
    /**
     * makeServerConfig puts a stale.txt inside each of these, so they are removed with their
     * content, not only when empty.
     */
    private static final String[] STALE_DIRS = {"hq-engine/hq-server/webapps/ROOT/WEB-INF/classes/jsp", "hq-engine/lib",
            "os"};
    /** Each row: a shared jar, then the places it is copied to. */
    private static final String[][] SHARED_JARS = {
            {TOMCAT + "lib/tomcat-jdbc.jar", ROOT_LIB + "tomcat-jdbc.jar", "lib/tomcat-jdbc.jar"},
            {TOMCAT + "bin/tomcat-juli.jar", "lib/tomcat-juli.jar"},
            {ROOT_LIB + "xalan.jar", "lib/xalan.jar"},
            {ROOT_LIB + "serializer.jar", "lib/serializer.jar"},
            {ROOT_LIB + "xstream.jar", "lib/xstream.jar", CONFIG_LIB + "xstream.jar"},
            {ROOT_LIB + "httpclient.jar", "lib/httpclient.jar", CONFIG_LIB + "httpclient.jar",
                    CLIENT_LIB + "httpclient.jar"},
            {ROOT_LIB + "log4j-api.jar", "lib/log4j-api.jar", "hq-engine/hq-server/lib/log4j-api.jar",
                    CLIENT_LIB + "log4j-api.jar"},
            {ROOT_LIB + "jasypt.jar", "lib/jasypt.jar", TOMCAT + "lib/jasypt.jar", CLIENT_LIB + "jasypt.jar"}};
    private static final String[] LINUX = {"libsigar-amd64-linux.so", "libsigar-x86-linux.so"};
    private static final String[] HPUX = {"libsigar-ia64-hpux-11.sl", "libsigar-pa-hpux-11.sl",
            "libsigar-pa64-hpux-11.sl"};
    private static final String[] AIX = {"libsigar-ppc-aix-5.so", "libsigar-ppc-aix-7.so",
            "libsigar-ppc64-aix-5.so", "libsigar-ppc64-aix-7.so"};
    private static final String[] SOLARIS = {"libsigar-amd64-solaris.so", "libsigar-sparc-solaris.so",
            "libsigar-sparc64-solaris.so", "libsigar-x86-solaris.so"};
    private static final String[] WINNT = {"sigar-amd64-winnt.dll", "sigar-amd64-winnt.lib",
            "sigar-x86-winnt.dll", "sigar-x86-winnt.lib"};
    /**
     * assertNativesKept compares these arrays by identity, so expected sets must be these exact
     * arrays.
     */
    private static final String[][] NATIVES = {LINUX, HPUX, AIX, SOLARIS, WINNT};
    /**
     * The tests below expect this mock jar to survive on Linux and Windows but not on the other
     * platforms.
     */
    private static final String MOCK = "lib/sas.hyperic.hq-sigarmock.jar";

    @Rule
    public final BuildFileRule ant = new BuildFileRule();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final String osName = System.getProperty("os.name");
    private final String javaHome = System.getProperty("java.home");
    private File home;
    private File config;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        // Not created in setUp; hotFixLogsAMissingConfigBaseAndTouchesNothing depends on its
        // absence.
        config = new File(tmp.getRoot(), "config/server");
        ant.configureProject("src/test/resources/tasks.xml");
        ant.getProject().setUserProperty("sas.home", home.getPath());
        ant.getProject().setUserProperty("installer", new File(home, "server/installer").getPath());
        ant.getProject().setUserProperty("config", config.getPath());
    }

    @After
    public void restoreSystemProperties() {
        System.setProperty("os.name", osName);
        System.setProperty("java.home", javaHome);
    }

    @Test
    public void hotFixTidiesTheServerConfigOnLinux() throws IOException {
        makeServerConfig();
        // Every platform's natives also go into lib/, and the test expects all of them removed
        // from there, while WEB-INF/lib keeps only the Linux set.
        for (String[] natives : NATIVES)
            touch(config, in("lib/", natives));
        run("hotFix", "Linux");

        assertPresent(config, false, STALE_FILES);
        assertPresent(config, false, STALE_DIRS);
        assertPresent(config, true, "conf/hq-server.conf", MOCK);
        for (String[] jar : SHARED_JARS)
            for (int i = 1; i < jar.length; i++)
                assertEquals(jar[i], jar[0], read(config, jar[i]));
        // Unlike the non-Windows platforms in hotFixKeepsOnlyThePlatformsSigar, a Linux run leaves
        // no lib/sigar.jar.
        assertPresent(config, false, "lib/sigar.jar");
        assertNativesKept("lib/", new String[0]);
        assertNativesKept(ROOT_LIB, LINUX);
        String log = ant.getLog();
        assertTrue(log, log.startsWith("[003]       UIPFix log: [\n"));
        assertTrue(log, log.contains("    DeleteDirectory: [" + new File(config, "os") + "]"));
        assertTrue(log, log.contains("    Get OS Name: [Linux]"));
    }

    @Test
    public void hotFixKeepsOnlyThePlatformsSigar() throws IOException {
        // Each row pairs an os.name with the natives expected to survive; Mac OS X reaches the
        // default case.
        Object[][] platforms = {{"Windows 10", WINNT}, {"AIX", AIX}, {"Solaris", SOLARIS}, {"SunOS", SOLARIS},
                {"HP-UX", HPUX}, {"Mac OS X", LINUX}};
        for (Object[] platform : platforms) {
            String os = (String) platform[0];
            String[] kept = (String[]) platform[1];
            // The identity check with WINNT marks the one row that takes the Windows branch.
            boolean windows = kept == WINNT;
            FileUtils.deleteDirectory(config);
            makeServerConfig();
            // Only Windows natives start in lib/, so on any other platform the kept set found in
            // lib/ must have been copied there, while the Windows files are removed.
            touch(config, in("lib/", WINNT));
            run("hotFix", os);

            assertNativesKept(ROOT_LIB, kept);
            assertNativesKept("lib/", windows ? new String[0] : kept);
            assertPresent(config, windows, MOCK);
            // Windows moves lib's sigar.jar into WEB-INF/lib; elsewhere WEB-INF/lib's goes to lib.
            assertPresent(config, !windows, "lib/sigar.jar");
            // Reading the content traces the move: on Windows, WEB-INF/lib's jar holds
            // "lib/sigar.jar"; elsewhere, lib's jar holds the WEB-INF/lib path.
            assertEquals(os, windows ? "lib/sigar.jar" : ROOT_LIB + "sigar.jar",
                    read(config, windows ? ROOT_LIB + "sigar.jar" : "lib/sigar.jar"));
        }
        // Checked once after the loop because the log accumulates across all runs in this test.
        assertTrue(ant.getLog().contains("    Default: treat it as LAX."));
    }

    @Test
    public void hotFixFailsWithoutAConfigBase() {
        // The message names the server's config base, unlike the agent tasks' message.
        assertBuildFails("hotFix-noConfigBase", "Error: ServerConfigBase is null!");
    }

    @Test
    public void sasHomeComesFromJavaHomeWhenNotSet() throws IOException {
        makeServerConfig();
        System.setProperty("java.home", new File(home, "SASPrivateJavaRuntimeEnvironment/9.4/jre").getPath());
        run("hotFix-noSASHomePath", "Linux");
        assertPresent(config, false, "hotfix/hotfixid");

        System.setProperty("java.home", javaHome);
        // The real java.home does not lie inside the private runtime folder, so no home is found
        // and the target fails.
        assertBuildFails("hotFix-noSASHomePath", "Error: SASHomePath is null!");
    }

    @Test
    public void hotFixLogsAMissingConfigBaseAndTouchesNothing() {
        run("hotFix", "Linux");
        assertFalse(config.exists());
        // The server task's message begins with "Error, ", unlike the agent task's.
        assertTrue(ant.getLog(), ant.getLog().contains("Error, Config base dir is not exist: [" + config + "]"));
    }

    @Test
    public void hotFixGoesOnAfterAFailedCopyOrRemoval() throws IOException {
        // xalan and xstream exist but serializer does not, so only serializer's copy into lib/
        // fails while the other two still land.
        touch(config, ROOT_LIB + "xalan.jar", ROOT_LIB + "xstream.jar"); // no serializer.jar beside xalan.jar
        touch(config, "hotfix/hotfixid/keep.txt"); // a folder that the removal of a file leaves
        run("hotFix", "Linux");
        assertTrue(ant.getLog(),
                ant.getLog().contains("IOException to SynchFile: [" + new File(config, "lib/serializer.jar") + "]"));
        assertPresent(config, true, "lib/xalan.jar", "lib/xstream.jar");
        assertTrue(ant.getLog(),
                ant.getLog().contains("IOException to Removefile: [" + new File(config, "hotfix/hotfixid") + "]"));
        // A failed removal must not also write the success line.
        assertFalse(ant.getLog(), ant.getLog().contains("    Removefile: [" + new File(config, "hotfix/hotfixid")));

        // On Windows, lib's sigar.jar stays when its copy into WEB-INF/lib fails.
        FileUtils.deleteDirectory(config);
        // WEB-INF/lib is a file where the copy needs a folder
        touch(config, "lib/sigar.jar", "hq-engine/hq-server/webapps/ROOT/WEB-INF/lib");
        run("hotFix", "Windows 10");
        assertTrue(ant.getLog(), ant.getLog().contains("IOException to Windows CopyFile: ["
                + new File(config, ROOT_LIB + "sigar.jar") + "]"));
        // lib's jar still holds its own path, so a failed copy leaves it where it was.
        assertEquals("lib/sigar.jar", read(config, "lib/sigar.jar"));
    }

    private void run(String target, String os) {
        System.setProperty("os.name", os);
        ant.executeTarget(target);
    }

    private void assertBuildFails(String target, String message) {
        assertEquals(message, assertThrows(BuildException.class, () -> ant.executeTarget(target)).getMessage());
    }

    /** Stale files and folders, shared jars, lib's sigar.jar and mock, and every native in WEB-INF/lib. */
    private void makeServerConfig() throws IOException {
        // Each stale file holds its own path; its content is never read, only its absence checked.
        touch(config, STALE_FILES);
        for (String dir : STALE_DIRS)
            touch(config, dir + "/stale.txt");
        for (String[] jar : SHARED_JARS)
            touch(config, jar[0]);
        // The two sigar.jar files hold different paths, which lets the platform tests see which
        // one was moved or copied.
        touch(config, "conf/hq-server.conf", "lib/sigar.jar", MOCK, ROOT_LIB + "sigar.jar");
        for (String[] natives : NATIVES)
            touch(config, in(ROOT_LIB, natives));
    }

    private void assertNativesKept(String dir, String[] kept) {
        for (String[] natives : NATIVES)
            assertPresent(config, natives == kept, in(dir, natives));
    }

    private static String[] in(String dir, String[] names) {
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++)
            paths[i] = dir + names[i];
        return paths;
    }

    /** Each file holds its own path, so a copy shows where it came from. */
    private static void touch(File dir, String... paths) throws IOException {
        for (String path : paths) {
            File file = new File(dir, path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File dir, String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    private static void assertPresent(File dir, boolean present, String... paths) {
        // The path is the assertion message, so a failure names the missing or leftover file.
        for (String path : paths)
            assertEquals(path, present, new File(dir, path).exists());
    }
}
