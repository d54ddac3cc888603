/*
 * Checks a hot-fix task that strips Windows-only files from the agent tree on other platforms and,
 * on Windows, copies replacement natives from a hotfix folder under home into the agent's library
 * folder. The Ant harness and property setup match the other task tests, and touch again writes
 * each file's path as its content. Copies from the hotfix folder hold bare file names, whereas
 * config files hold LIB-prefixed paths, so read tells the two sources apart. run sets os.name, and
 * os.name and java.home are restored after each test.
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

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the later AgentHotFixTask as Ant runs it, from src/test/resources/tasks.xml.
 */
public class AgentHotFixTaskTest {
    private static final String LIB = "bundles/agent-5.8.0/pdk/lib/";
    /**
     * Full relative paths here, unlike the bare names used elsewhere, so they pass straight to
     * touch and assertPresent.
     */
    private static final String[] WINNT = {LIB + "sigar-amd64-winnt.dll", LIB + "sigar-amd64-winnt.lib",
            LIB + "sigar-x86-winnt.dll", LIB + "sigar-x86-winnt.lib"};
    /**
     * Windows batch start scripts, expected to be removed on Linux and kept on Windows.
     */
    private static final String[] START_SCRIPTS = {"bin/hq-agent.bat", "bundles/agent-5.8.0/bin/hq-agent.bat",
            "bundles/agent-5.8.0/bin/hq-agent-nowrapper.bat"};
    /**
     * Files placed in the hotfix folder; each holds only its bare name, so a copy from there is
     * recognisable.
     */
    private static final String[] HOTFIX_FILES = {"sigar-1.6.6.13.jar", "sigar-amd64-winnt.dll",
            "sigar-amd64-winnt.lib"};

    @Rule
    public final BuildFileRule ant = new BuildFileRule();
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private final String osName = System.getProperty("os.name");
    private final String javaHome = System.getProperty("java.home");
    private File home;
    private File hotfix;
    private File config;

    @Before
    public void setUp() throws IOException {
        home = tmp.newFolder("home");
        // The hotfix folder is found under home, so it also checks the home that the tasks derive
        // from java.home.
        hotfix = new File(home, "SASEnvironmentManagerAgent/2.5/hotfix");
        config = new File(tmp.getRoot(), "config/agent");
        ant.configureProject("src/test/resources/tasks.xml");
        ant.getProject().setUserProperty("sas.home", home.getPath());
        ant.getProject().setUserProperty("installer", new File(home, "agent/installer").getPath());
        ant.getProject().setUserProperty("config", config.getPath());
    }

    @After
    public void restoreSystemProperties() {
        System.setProperty("os.name", osName);
        System.setProperty("java.home", javaHome);
    }

    @Test
    public void hotFixRemovesWindowsFilesOnLinux() throws IOException {
        makeAgentConfig();
        run("hotFix", "Linux");
        assertPresent(config, false, "hotfix/hotfixid");
        assertPresent(config, false, WINNT);
        assertPresent(config, false, START_SCRIPTS);
        assertPresent(config, true, "bin/hq-agent.sh", LIB + "libsigar-amd64-linux.so");
        // The content is still the config path, so on Linux the jar is not replaced.
        assertEquals(LIB + "sigar-1.6.6.13.jar", read(config, LIB + "sigar-1.6.6.13.jar"));
        String log = ant.getLog();
        assertTrue(log, log.startsWith("[002]       UIPFix log: ["));
        assertTrue(log, log.contains("    Removefile: [" + new File(config, "bin/hq-agent.bat") + "]"));
    }

    @Test
    public void hotFixOnWindowsCopiesTheHotfixSigarOnlyWithItsJar() throws IOException {
        makeAgentConfig();
        // Only the dll and lib are offered, without the jar.
        touch(hotfix, "sigar-amd64-winnt.dll", "sigar-amd64-winnt.lib");
        run("hotFix", "Windows 10");
        assertPresent(config, false, "hotfix/hotfixid");
        // The dll still holds its config path, so nothing was copied while the jar was missing.
        assertEquals(LIB + "sigar-amd64-winnt.dll", read(config, LIB + "sigar-amd64-winnt.dll"));

        // Once the jar is in the hotfix folder, a second run copies all three files.
        touch(hotfix, "sigar-1.6.6.13.jar");
        run("hotFix", "Windows 10");
        for (String name : HOTFIX_FILES)
            assertEquals(name, read(config, LIB + name));
        assertPresent(config, true, WINNT);
        // On Windows the Windows natives and the batch scripts are kept.
        assertPresent(config, true, START_SCRIPTS);
        assertTrue(ant.getLog(),
                ant.getLog().contains("    CopyFileTo: [" + new File(config, LIB + "sigar-amd64-winnt.lib") + "]"));
    }

    @Test
    public void sasHomeComesFromJavaHomeWhenNotSet() throws IOException {
        makeAgentConfig();
        touch(hotfix, HOTFIX_FILES);
        // java.home lies inside the private runtime folder under home; the copied jar holds its
        // bare name, which shows the derived home found the hotfix folder.
        System.setProperty("java.home", new File(home, "SASPrivateJavaRuntimeEnvironment/9.4/jre").getPath());
        run("hotFix-noSASHomePath", "Windows 10");
        assertEquals("sigar-1.6.6.13.jar", read(config, LIB + "sigar-1.6.6.13.jar"));

        System.setProperty("java.home", javaHome);
        // The real java.home yields no home, so the target fails.
        assertBuildFails("hotFix-noSASHomePath", "Error: SASHomePath is null!");
    }

    @Test
    public void hotFixFailsWithoutAConfigBase() {
        assertBuildFails("hotFix-noConfigBase", "Error: AgentConfigBase is null!");
    }

    @Test
    public void hotFixLogsAMissingConfigBaseAndTouchesNothing() {
        run("hotFix", "Linux");
        assertFalse(config.exists());
        assertTrue(ant.getLog(), ant.getLog().contains("Config base dir is not exist: [" + config + "]"));
    }

    @Test
    public void hotFixGoesOnAfterAFailedCopyOrRemoval() throws IOException {
        // A plain file in place of the lib folder makes all three copies fail; each failure is
        // logged with its target path.
        touch(config, "bundles/agent-5.8.0/pdk/lib"); // a file where the copies need a folder
        touch(config, "hotfix/hotfixid/keep.txt"); // a folder that the removal of a file leaves
        touch(hotfix, HOTFIX_FILES);
        run("hotFix", "Windows 10");
        for (String name : HOTFIX_FILES)
            assertTrue(ant.getLog(),
                    ant.getLog().contains("IOException to CopyFile: [" + new File(config, LIB + name) + "]"));
        assertTrue(ant.getLog(),
                ant.getLog().contains("IOException to Removefile: [" + new File(config, "hotfix/hotfixid") + "]"));
        // No removal succeeds here, so no success line may appear at all.
        assertFalse(ant.getLog(), ant.getLog().contains("    Removefile: ["));
    }

    private void run(String target, String os) {
        // Unlike the agent tasks test, there is no null case, because System.setProperty throws on
        // a null value.
        System.setProperty("os.name", os);
        ant.executeTarget(target);
    }

    private void assertBuildFails(String target, String message) {
        assertEquals(message, assertThrows(BuildException.class, () -> ant.executeTarget(target)).getMessage());
    }

    private void makeAgentConfig() throws IOException {
        // The config versions of these files hold their LIB paths, which lets the tests tell them
        // from hotfix copies.
        touch(config, "hotfix/hotfixid", "bin/hq-agent.sh", LIB + "libsigar-amd64-linux.so",
                LIB + "sigar-1.6.6.13.jar");
        touch(config, WINNT);
        touch(config, START_SCRIPTS);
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
        for (String path : paths)
            assertEquals(path, present, new File(dir, path).exists());
    }
}
