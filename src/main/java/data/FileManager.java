package data;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Keeps the reached level and the list of files to delete after an update in two text files under
 * a fixed folder; level is static, so all instances share one value.
 */
public class FileManager {
    private final String UPDATE_DATA_FILE = "C:\\ProgramData\\LabyrinthGame\\updateData.txt";
    private final String CONFIG_FILE = "C:\\ProgramData\\LabyrinthGame\\config.txt";

    // The level the player has reached, saved in config.txt
    public static int level;

    // Methode zum Speichern der Standarddaten
    public void saveDefaultData() {
        level = 1;
        saveData();
    }

    // Methode zum Laden der gespeicherten Daten
    public void loadData() {
        try {
            // The file holds one integer; trim drops the line break that saveData writes. On an
            // IOException level keeps its previous value. An empty or non-numeric file throws
            // NumberFormatException, which is not caught here.
            level = Integer.parseInt(Files.readString(Paths.get(CONFIG_FILE)).trim());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Methode zum Speichern von Daten
    public void saveData(){
        try {
            // Replaces the whole file with one line, e.g. level 3 is written as "3" followed by
            // the line separator.
            Files.write(Paths.get(CONFIG_FILE), List.of(String.valueOf(level)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*This Method check if the Folder "C:\ProgramData\LabyrinthGame" with the File "config.txt" exists.
    And if the File "config.txt" not exists, then create the File and call saveDefaultData.

    In the third Part, it check also if the File "C:\ProgramData\LabyrinthGame\\updateData.txt" exists, Else It create the File
     */
    public void checkForConfigData() {

        String folderPathString = "C:\\ProgramData\\LabyrinthGame";

        try {
            Path folderPath = Paths.get(folderPathString);
            Path configFilePath = Paths.get(CONFIG_FILE);
            Path updateDataFilePath = Paths.get(UPDATE_DATA_FILE);

            // Check if the folder exists; if not, create it
            if (!Files.exists(folderPath)) {
                // Must run first, since createFile fails when the folder is missing.
                Files.createDirectories(folderPath);
            }
            // Check if the config file exists; if not, create it
            if (!Files.exists(configFilePath)) {
                // An existing config file is left as it is, so a saved level survives; only a
                // newly created file gets level 1.
                Files.createFile(configFilePath);
                saveDefaultData();
            }

            // Check if the updateData file exists; if not, create it
            if (!Files.exists(updateDataFilePath)) {
                Files.createFile(updateDataFilePath);
            }
        } catch (IOException e) {
            e.printStackTrace(); // Handle exceptions
        }
    }

    //This Method writes the path of the running jar into the update file, before the other File is started
    public void saveUpdateData() {
        try {
            // Define the path to the updateData file
            Path updateDataFilePath = Paths.get(UPDATE_DATA_FILE);

            // Get the path of the running jar
            String runningJar = Paths.get(FileManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();

            // Write the resulting path to the updateData file
            Files.write(updateDataFilePath, List.of(runningJar));
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace(); // Handle exceptions
        }
    }
    public void readUpdateLog() {
        try {
            Path updateDataFilePath = Paths.get(UPDATE_DATA_FILE);
            if (Files.exists(updateDataFilePath)) {
                List<String> lines = Files.readAllLines(updateDataFilePath);
                for (String line : lines) {
                    Path filePath = Paths.get(line); // Assuming each line is a valid file path

                    if (Files.exists(filePath) && Files.isRegularFile(filePath)) {
                        System.out.println("File exists at path: " + filePath.toString());
                        try {
                            Files.delete(filePath); // Delete the file
                            System.out.println("Datei erfolgreich gelöscht: " + filePath);
                        } catch (IOException e) {
                            System.err.println("Fehler beim Löschen der Datei " + filePath + ": " + e.getMessage());
                        }
                    } else {
                        System.out.println("File does not exist at path: " + filePath.toString());
                    }
                }
                // Runs even when some deletions failed, so those files are not tried again.
                clearUpdateLog();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void clearUpdateLog() {
        try {
            Path updateDataFilePath = Paths.get(UPDATE_DATA_FILE);
            if (Files.exists(updateDataFilePath)) {
                // Empties the file rather than deleting it.
                Files.write(updateDataFilePath, new byte[0]); // Writes empty content to the file
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
