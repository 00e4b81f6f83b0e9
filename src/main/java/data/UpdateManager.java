/*
 * Checks a versions web page for a newer build, then either starts the game or offers an update.
 * doUpdates reads and parses the page into the four static fields, which the dialog, the download
 * worker and autoStart all read later, so doUpdates has to run first. When the user accepts,
 * showDownloadProgress downloads the jar on a SwingWorker into the working directory. autoStart
 * then records the running jar through FileManager.saveUpdateData, launches the new jar with the
 * same Java runtime and exits this process.
 */
package data;

import gui.Game;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import system.Main;

public class UpdateManager {
    /**
     * Set only by doUpdates after the page matches; until then all four stay null.
     */
    public static String latestVersion;
    public static String fileSize;
    public static String downloadLink;
    public static String updateInfo;

    /**
     * Every outcome except a differing version, whether no match in the page or any exception
     * while reading or parsing, ends in checkForConfigData followed by MenuFrame. With a differing
     * version, that start is left to the dialog's Continue button.
     */
    public void doUpdates() {
        try {
            String url = Main.versionsWebsiteURL;
            String content = readFromUrl(url);
            String[] updateData = parseUpdateData(content);

            // Display or use the update data as needed
            if (updateData != null) {
                // Access individual elements
                latestVersion = updateData[0];
                fileSize = updateData[1];
                downloadLink = updateData[2];
                updateInfo = updateData[3];


                // Only inequality is tested, so a page version of "1.1" against Main.version "1.2"
                // opens the dialog just as "1.3" would.
                if (!latestVersion.equals(Main.version)) {
                    showUpdateDialog();
                } else {
                    FileManager fileManager = new FileManager();
                    fileManager.checkForConfigData();
                    Game game = new Game();
                    game.MenuFrame();
                }
            } else {
                // No update data in the page: start the game as it is
                new FileManager().checkForConfigData();
                new Game().MenuFrame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Versions page not reachable: start the game as it is
            new FileManager().checkForConfigData();
            new Game().MenuFrame();
        }
    }

    /**
     * A non-success HTTP status makes getInputStream throw an IOException, which doUpdates catches
     * and handles by starting the game.
     */
    private String readFromUrl(String urlString) throws Exception {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");

        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                content.append(line).append("\n");
            }
            // Lines are rejoined with "\n", and trim drops the final newline along with any outer
            // whitespace.
            return content.toString().trim();
        }
    }

    private String[] parseUpdateData(String content) {
        // Regular expression pattern to match the expected content
        Pattern pattern = Pattern.compile("Latest Version Available: '([^']+)' - File Size: '([^']+)' - Download Link '([^']+)' - Update Information '([^']+)'");
        Matcher matcher = pattern.matcher(content);

        if (matcher.find()) {
            // Extracting matched groups
            String latestVersion = matcher.group(1);
            String fileSize = matcher.group(2);
            String downloadLink = matcher.group(3);
            String updateInfo = matcher.group(4);

            // The order here must match the indices 0 to 3 that doUpdates reads.
            return new String[] { latestVersion, fileSize, downloadLink, updateInfo };
        }

        return null; // Return null if no match is found
    }

    private void showUpdateDialog() {
        JFrame frame = new JFrame("Software Update Available");
        // Closing this window instead of pressing a button ends the program, so the game is not
        // started.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(450, 300);
        frame.setLayout(new BorderLayout());

        // Panel for the header
        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(new Color(70, 130, 180)); // Professional Blue
        JLabel headerLabel = new JLabel("A New Update is Available!", SwingConstants.CENTER);
        headerLabel.setForeground(Color.WHITE);
        headerLabel.setFont(new Font("Arial", Font.BOLD, 18));
        headerPanel.add(headerLabel);

        // Panel for update information
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // The label is rendered as HTML. The leading non-breaking spaces offset the first line.
        JLabel infoLabel = new JLabel("<html><body style='text-align: center;'>" +
                "<b>&nbsp;&nbsp;&nbsp;Latest Version:</b> " + latestVersion + "<br>" +
                "<b>File Size:</b> " + fileSize + "<br>" +
                "</body></html>");

        infoLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        JTextArea detailsText = new JTextArea(updateInfo);
        detailsText.setWrapStyleWord(true);
        detailsText.setLineWrap(true);
        detailsText.setEditable(false);
        detailsText.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Panel for buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 10));

        // Updating Button
        JButton updateButton = new JButton("Update Now");
        updateButton.setBackground(new Color(34, 139, 34)); // Green
        updateButton.setForeground(Color.WHITE);
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is disposed first because the progress window replaces it.
                frame.dispose();
                downloadUpdate();
            }
        });

        // Start Button without Downloading
        JButton playButton = new JButton("Continue Without Update");
        playButton.setBackground(new Color(255, 165, 0)); // Amber
        playButton.setForeground(Color.WHITE);
        playButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
                // Same start sequence doUpdates uses when no update is needed.
                FileManager fileManager = new FileManager();
                fileManager.checkForConfigData();
                Game game = new Game();
                game.MenuFrame();
            }
        });

        // "More Info" Button
        JButton infoButton = new JButton("More Info");
        infoButton.setBackground(new Color(100, 149, 237)); // Cornflower Blue
        infoButton.setForeground(Color.WHITE);
        infoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any failure to open the browser is only printed, and the dialog stays open.
                    Desktop.getDesktop().browse(new URL("https://project-home.example/").toURI());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Adding buttons to the button panel
        buttonPanel.add(updateButton);
        buttonPanel.add(playButton);
        buttonPanel.add(infoButton);

        // Adding panels to the frame
        frame.add(headerPanel, BorderLayout.NORTH);
        infoPanel.add(infoLabel);
        infoPanel.add(detailsText);
        frame.add(infoPanel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);

        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * The window is built and shown on the calling thread while the download runs on a worker
     * thread. The bar stays indeterminate because downloadFile reports no byte counts.
     */
    void showDownloadProgress() {
        JFrame progressFrame = new JFrame("Downloading Update");
        // Closing this window disposes it but does not stop the worker.
        progressFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        progressFrame.setSize(350, 150);
        progressFrame.setLayout(new BorderLayout());

        // Progress panel
        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BorderLayout());
        progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JLabel progressLabel = new JLabel("Downloading update, please wait...");
        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true); // Indicates that progress is ongoing

        progressPanel.add(progressLabel, BorderLayout.NORTH);
        progressPanel.add(progressBar, BorderLayout.CENTER);

        progressFrame.add(progressPanel, BorderLayout.CENTER);

        progressFrame.setLocationRelativeTo(null);
        progressFrame.setVisible(true);

        // Create a SwingWorker to handle the download
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // The file name comes from latestVersion, for example "2.0" becomes
            // "LabyrinthGame-2.0.jar", the same name autoStart resolves later.
            @Override
            protected Void doInBackground() throws Exception {
                // Download the new version
                downloadFile(downloadLink, "LabyrinthGame-" + latestVersion + ".jar");
                return null;
            }

            @Override
            protected void done() {
                // done runs on the Swing event thread. get() rethrows any exception from
                // doInBackground, wrapped in an ExecutionException, so a failed download shows the
                // message and returns without launching anything.
                try {
                    get(); // Rethrows an error of the download
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setIndeterminate(false);
                    progressLabel.setText("Download failed!");
                    return;
                }
                // Once the download is complete
                progressBar.setIndeterminate(false); // Stop the indeterminate progress bar
                progressBar.setValue(100); // Set to 100% when done
                // When autoStart starts the new process it calls System.exit, so the timer below
                // only gets to close the window if autoStart returns, meaning the name was
                // rejected or the process could not start.
                progressLabel.setText("Download Complete! Launching updated version...");

                // Launch the updated version
                autoStart();

                // Close the progress window after a short delay
                Timer timer = new Timer(1750, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        progressFrame.dispose(); // Close the progress frame
                    }
                });
                // Fires once, 1750 ms after being started.
                timer.setRepeats(false);
                timer.start();
            }
        };

        // Execute the SwingWorker
        worker.execute();
    }

    /**
     * Returns as soon as the window is shown, because the download itself runs asynchronously.
     */
    public void downloadUpdate() {
        showDownloadProgress();
    }

    public void autoStart() {
        // Record the current file for later deletion, then start the downloaded version
        String currentDirectory = System.getProperty("user.dir");
        String jarFileName = "LabyrinthGame-" + latestVersion + ".jar";
        // Normalizing both paths and testing startsWith rejects any version string whose name
        // leaves the working directory. For example "/../../a" gives "LabyrinthGame-/../../a.jar",
        // which normalizes above baseDir.
        Path baseDir = Paths.get(currentDirectory).toAbsolutePath().normalize();
        Path jarPath = baseDir.resolve(jarFileName).normalize();
        if (!jarPath.startsWith(baseDir)) {
            System.err.println("Invalid update file name: " + jarFileName);
            return;
        }
        FileManager fileManager = new FileManager();
        // Writes the running jar's location to the update file before the launch.
        // FileManager.readUpdateLog deletes each regular file listed there and then empties the
        // file.
        fileManager.saveUpdateData();
        String jarFilePath = jarPath.toString();

        try {
            // Uses the java binary of the current runtime, so the new jar runs under the same Java
            // installation. The child's output is not redirected.
            String javaPath = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

            ProcessBuilder processBuilder = new ProcessBuilder(javaPath, "-jar", jarFilePath);
            processBuilder.start();

            // Exit current instance
            System.exit(0);
        } catch (IOException e) {
            // If the process cannot start, the current instance keeps running and the progress
            // window is closed by the timer.
            e.printStackTrace();
        }
    }

    /**
     * The target is resolved against the working directory and rejected if it normalizes outside
     * it. Files.newOutputStream creates the file or truncates an existing one. Any IOException
     * propagates to the worker and shows up in done().
     */
    public void downloadFile(String fileURL, String fileName) throws IOException {
        URL url = new URL(fileURL);
        Path baseDir = Paths.get("").toAbsolutePath().normalize();
        Path outputPath = baseDir.resolve(fileName).normalize();
        if (!outputPath.startsWith(baseDir)) {
            throw new IOException("Invalid file name: " + fileName);
        }

        // Open a stream to read from the URL and write to the local file
        try (InputStream in = url.openStream();
             OutputStream out = Files.newOutputStream(outputPath)) {
            byte[] buffer = new byte[8192]; // Use an 8 KB buffer
            int bytesRead;

            // Read from the input stream and write to the output stream
            while ((bytesRead = in.read(buffer)) != -1) {
                // read can return fewer than 8192 bytes and returns -1 at end of stream, so only
                // bytesRead bytes from the buffer are written each time.
                out.write(buffer, 0, bytesRead);
            }
        }
    }
}
