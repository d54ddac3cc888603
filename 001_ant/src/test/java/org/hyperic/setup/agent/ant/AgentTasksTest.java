/*
 * Runs the pre-installer and hot-fix targets of an Ant build file against a scratch folder tree,
 * then checks which files remain, what the copies hold and what the Ant log says. setUp loads the
 * build file and points the sas.home, installer and config properties at folders inside a
 * TemporaryFolder. Each test builds a tree with touch, sets os.name through run, executes a target
 * and inspects the result with assertPresent, read and ant.getLog(). touch writes each file's
 * relative path as its content, so read shows which source a copied file came from. os.name and
 * java.home are JVM-wide, so they are captured per instance and restored after every test.
 */
package org.hyperic.setup.agent.ant;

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
 * Runs AgentPreInstallerTask and AgentHotFixTask as Ant runs them, from src/test/resources/tasks.xml.
 */
public class AgentTasksTest {
    /**
     * Relative folder that holds both the pdk jar and every platform's native libraries.
     */
    private static final String LIB = "bundles/agent-5.8.0/pdk/lib/";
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
     * assertNativesKept compares these arrays by identity, so an expected platform must be passed
     * as one of these same array objects, never an equal copy.
     */
    private static final String[][] NATIVES = {LINUX, HPUX, AIX, SOLARIS, WINNT};

    @Rule
    public final BuildFileRule ant = new BuildFileRule();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a new instance for each test method, so these fields capture the JVM values
     * before that test changes them.
     */
    private final String osName = System.getProperty("os.name");
    private final String javaHome = System.getProperty("java.home");
    private File home;
    private File agentHome;
    private File config;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        agentHome = new File(home, "agent");
        // Not created here: tests that need it call makeAgentConfig, and
        // hotFixLogsAMissingConfigBaseAndTouchesNothing depends on its absence.
        config = new File(tmp.getRoot(), "config/agent");
        ant.configureProject("src/test/resources/tasks.xml");
        // Set as user properties, which in Ant take precedence over properties the build file sets
        // itself, so the targets see these scratch paths.
        ant.getProject().setUserProperty("sas.home", home.getPath());
        ant.getProject().setUserProperty("installer", new File(agentHome, "installer").getPath());
        ant.getProject().setUserProperty("config", config.getPath());
    }

    @After
    public void restoreSystemProperties() {
        System.setProperty("os.name", osName);
        System.setProperty("java.home", javaHome);
    }

    @Test
    public void preInstallerRunsOnTheAgentHomeAndLeavesItAsItIs() throws IOException {
        // A marker file sits beside the installer file; preInstaller must keep both and write
        // nothing to the log.
        touch(agentHome, "installer/setup.xml", "hotfix/hotfixid");
        ant.executeTarget("preInstaller");
        assertPresent(agentHome, true, "installer/setup.xml", "hotfix/hotfixid");
        assertEquals("", ant.getLog());
    }

    @Test
    public void hotFixTidiesTheAgentConfigOnLinux() throws IOException {
        makeAgentConfig();
        run("hotFix", "Linux");
        assertPresent(config, false, "hotfix/hotfixid", "bundles/agent-5.8.0/pdk/work");
        // The copy under scripting holds the lib path as its content, which proves it was copied
        // from the pdk lib folder.
        assertEquals(LIB + "hq-pdk-5.8.0.jar",
                read(config, "bundles/agent-5.8.0/pdk/plugins/scripting/hq-pdk-5.8.0.jar"));
        assertEquals("os/lax/sigar-1.6.6.13.jar", read(config, LIB + "sigar-1.6.6.13.jar"));
        assertPresent(config, true, "conf/agent.properties", LIB + "hq-pdk-5.8.0.jar");
        // On Linux only the LINUX natives survive, and every other platform's natives are removed.
        assertNativesKept(LINUX);
        String log = ant.getLog();
        assertTrue(log, log.startsWith("[001]       UIPFix log: [\n"));
        assertTrue(log, log.contains("    Removefile: [" + new File(config, "hotfix/hotfixid") + "]"));
        assertTrue(log, log.contains("    Get OS Name: [Linux]"));
        assertTrue(log, log.contains("    Return from Non-Windows platform."));
    }

    @Test
    public void hotFixKeepsOnlyThePlatformsNatives() throws IOException {
        // Each row pairs an os.name with the natives expected to survive; null clears os.name, and
        // Mac OS X falls through to the default case, keeping the Linux set.
        Object[][] platforms = {{"Windows 10", WINNT}, {"AIX", AIX}, {"Solaris", SOLARIS}, {"SunOS", SOLARIS},
                {"HP-UX", HPUX}, {null, LINUX}, {"Mac OS X", LINUX}};
        for (Object[] platform : platforms) {
            // The tree is rebuilt on every pass, so files removed for the previous platform do not
            // affect the next check.
            FileUtils.deleteDirectory(config);
            makeAgentConfig();
            run("hotFix", (String) platform[0]);
            assertNativesKept((String[]) platform[1]);
            // Only outside Windows is the stock sigar jar copied in.
            assertEquals((String) platform[0], platform[1] != WINNT,
                    new File(config, LIB + "sigar-1.6.6.13.jar").exists());
        }
        // Checked once after the loop because the Ant log accumulates across every run in this
        // test.
        assertTrue(ant.getLog().contains("    Default: treat it as LAX."));
    }

    @Test
    public void tasksFailWithoutTheirRequiredAttributes() {
        // These targets omit the required attribute, and each task must throw a BuildException
        // with exactly this message.
        assertBuildFails("preInstaller-noInstallerBase", "Error: installerBase is null!");
        assertBuildFails("hotFix-noConfigBase", "Error: AgentConfigBase is null!");
    }

    @Test
    public void sasHomeComesFromJavaHomeWhenNotSet() throws IOException {
        makeAgentConfig();
        // With the SASHomePath attribute left out, the tasks fall back on java.home; here it lies
        // inside the private runtime folder under home, so both targets run and remove the marker.
        System.setProperty("java.home", new File(home, "SASPrivateJavaRuntimeEnvironment/9.4/jre").getPath());
        run("preInstaller-noSASHomePath", "Linux");
        run("hotFix-noSASHomePath", "Linux");
        assertPresent(config, false, "hotfix/hotfixid");

        // java.home without the private JRE's folder, or with it under a home that does not exist
        for (String jre : new String[] {javaHome, tmp.getRoot() + "/gone/SASPrivateJavaRuntimeEnvironment/jre"}) {
            System.setProperty("java.home", jre);
            assertBuildFails("preInstaller-noSASHomePath", "Error: SASHomePath is null!");
            assertBuildFails("hotFix-noSASHomePath", "Error: SASHomePath is null!");
        }
    }

    @Test
    public void hotFixLogsAMissingConfigBaseAndTouchesNothing() {
        run("hotFix", "Linux");
        // No config tree was built, so the task must log the missing folder rather than create it.
        assertFalse(config.exists());
        assertTrue(ant.getLog(), ant.getLog().contains("Config base dir is not exist: [" + config + "]"));
    }

    @Test
    public void hotFixGoesOnAfterAFailedCopyOrRemoval() throws IOException {
        makeAgentConfig();
        // A plain file in place of the scripting folder makes the copy of the pdk jar into it
        // fail.
        touch(config, "bundles/agent-5.8.0/pdk/plugins/scripting"); // a file where the copy needs a folder
        new File(config, "hotfix/hotfixid").delete();
        // The marker becomes a non-empty folder, so its removal as a file fails.
        touch(config, "hotfix/hotfixid/keep.txt"); // a folder that the removal of a file leaves
        run("hotFix", "Linux");
        assertTrue(ant.getLog(), ant.getLog().contains("IOException to SynchFile: ["
                + new File(config, "bundles/agent-5.8.0/pdk/plugins/scripting/hq-pdk-5.8.0.jar") + "]"));
        assertTrue(ant.getLog(), ant.getLog().contains("IOException to Removefile: ["
                + new File(config, "hotfix/hotfixid") + "]"));
        // A failed removal must not also write the success line.
        assertFalse(ant.getLog(), ant.getLog().contains("    Removefile: [" + new File(config, "hotfix/hotfixid")));
        // The steps after both failures still run: the stock jar is copied and the natives are
        // pruned.
        assertPresent(config, true, LIB + "sigar-1.6.6.13.jar");
        assertNativesKept(LINUX);
    }

    /** A null os is run as when reading os.name is refused. */
    private void run(String target, String os) {
        // Clearing the property makes System.getProperty return null for os.name;
        // restoreSystemProperties puts it back afterwards.
        if (os == null)
            System.clearProperty("os.name");
        else
            System.setProperty("os.name", os);
        ant.executeTarget(target);
    }

    private void assertBuildFails(String target, String message) {
        // assertThrows returns the thrown exception, so its message is compared exactly.
        assertEquals(message, assertThrows(BuildException.class, () -> ant.executeTarget(target)).getMessage());
    }

    private void makeAgentConfig() throws IOException {
        // Builds a marker, a work-cache file, the pdk jar, the stock jar under os/lax and the
        // agent properties, then every native of every platform.
        touch(config, "hotfix/hotfixid", "bundles/agent-5.8.0/pdk/work/cache/state.txt", LIB + "hq-pdk-5.8.0.jar",
                "os/lax/sigar-1.6.6.13.jar", "conf/agent.properties");
        for (String[] natives : NATIVES)
            touch(config, in(LIB, natives));
    }

    private void assertNativesKept(String[] kept) {
        for (String[] natives : NATIVES)
            assertPresent(config, natives == kept, in(LIB, natives));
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
            // The mkdirs result is not checked; if a parent path is a plain file, the write throws
            // instead.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File dir, String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    private static void assertPresent(File dir, boolean present, String... paths) {
        // The path is the assertion message, so a failure names the file.
        for (String path : paths)
            assertEquals(path, present, new File(dir, path).exists());
    }
}
