/*
 * Tests UpdateManager against a local HTTP server that answers every path with the bytes in page;
 * Main.versionsWebsiteURL points at that server before any test runs. Each test sets page or the
 * static update fields, runs one UpdateManager step, and checks the parsed fields, the windows
 * that open or the file written. The checks look for showing frames by title or label, so every
 * window is disposed after each test.
 */
package data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import gui.GameTest;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import system.Main;

class UpdateManagerTest {
    static HttpServer server;
    static String base;
    static byte[] page;

    @BeforeAll
    static void serve() throws IOException {
        // Port 0 binds a free loopback port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // page is read when each request arrives, so whatever a test stored last is what every
            // later request receives.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Main.versionsWebsiteURL = base + "versions.txt";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @AfterEach
    void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    static void servePage(String version) {
        // Builds a versions page in the quoted-field form that newerVersionOffersTheUpdate expects
        // to be parsed into version, file size, download link and information.
        page = ("Latest Version Available: '" + version + "' - File Size: '2 MB' - Download Link '" + base
                + "new.jar' - Update Information 'More levels'").getBytes(StandardCharsets.UTF_8);
    }

    static boolean showing(String title) {
        return Arrays.stream(Frame.getFrames()).anyMatch(frame -> frame.isShowing() && frame.getTitle().equals(title));
    }

    @Test
    void newerVersionOffersTheUpdate() {
        servePage("9.9");
        new UpdateManager().doUpdates();
        assertEquals("9.9", UpdateManager.latestVersion);
        assertEquals("2 MB", UpdateManager.fileSize);
        assertEquals(base + "new.jar", UpdateManager.downloadLink);
        assertEquals("More levels", UpdateManager.updateInfo);
        assertTrue(showing("Software Update Available"));
    }

    @Test
    void sameVersionMakesTheConfigFilesAndOpensTheMenu() throws IOException {
        // The config file is removed first, so its existence afterwards shows that this run
        // created it.
        Files.deleteIfExists(Paths.get("C:\\ProgramData\\LabyrinthGame\\config.txt"));
        // Serving the running version means no update is offered, so the menu titled Labyrinth
        // Game must open instead.
        servePage(Main.version);
        new UpdateManager().doUpdates();
        assertTrue(Files.exists(Paths.get("C:\\ProgramData\\LabyrinthGame\\config.txt")));
        assertTrue(Files.exists(Paths.get("C:\\ProgramData\\LabyrinthGame\\updateData.txt")));
        assertTrue(showing("Labyrinth Game"));
        assertFalse(showing("Software Update Available"));
    }

    @Test
    void pageInAnotherFormOrNoServerStillOpensTheMenu() throws IOException {
        page = "Not found".getBytes(StandardCharsets.UTF_8);
        new UpdateManager().doUpdates();
        assertTrue(showing("Labyrinth Game"));
        // The first menu is closed so the next assertion can only pass on a menu opened by the
        // unreachable-server run.
        closeWindows();

        Main.versionsWebsiteURL = unreachable("versions.txt");
        new UpdateManager().doUpdates();
        // The URL is restored before the assertion, so a failing assertion still leaves later
        // tests on the local server.
        Main.versionsWebsiteURL = base + "versions.txt";
        assertTrue(showing("Labyrinth Game"));
    }

    @Test
    void failedDownloadIsShownAndNotStarted() throws Exception {
        UpdateManager.latestVersion = "9.9";
        UpdateManager.downloadLink = unreachable("new.jar");
        new UpdateManager().showDownloadProgress(); // would start the missing jar and exit
        // The failure can appear after the call returns, so every frame is polled until one holds
        // a component labelled Download failed!.
        GameTest.waitFor(() -> Arrays.stream(Frame.getFrames())
                .map(frame -> GameTest.find(frame, "Download failed!")).filter(Objects::nonNull).findFirst().orElse(null));
    }

    // A URL on a port where nothing listens
    static String unreachable(String file) throws IOException {
        // Binding port 0 and then closing the socket yields a port number with nothing listening
        // on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/" + file;
        }
    }

    @Test
    void downloadFileSavesTheServedBytesInsideTheFolderOnly() throws IOException {
        page = new byte[] {1, 2, 3};
        // The served bytes are expected in a file of that name in the working directory, and a
        // name using .. to leave that directory must throw IOException instead.
        new UpdateManager().downloadFile(base + "new.jar", "LabyrinthGame-test.jar");
        assertArrayEquals(page, Files.readAllBytes(Paths.get("LabyrinthGame-test.jar")));
        assertThrows(IOException.class, () -> new UpdateManager().downloadFile(base + "new.jar", "../outside.jar"));
    }
}
