/*
 * Checks FileManager against its real data files, including the update log at UPDATE_DATA, so
 * running these tests rewrites that folder. The cases cover deleting the jar named in the log and
 * emptying the log, recording the path of an existing program, and saving and reloading the level.
 */
package data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import org.junit.jupiter.api.Test;

class FileManagerTest {
    static final Path UPDATE_DATA = Paths.get("C:\\ProgramData\\LabyrinthGame\\updateData.txt");

    @Test
    void readUpdateLogDeletesTheReplacedFileAndEmptiesTheLog() throws IOException {
        Path oldJar = Files.write(Paths.get("LabyrinthGame-old.jar"), new byte[] {1});
        Files.write(UPDATE_DATA, List.of(oldJar.toAbsolutePath().toString()));
        new FileManager().readUpdateLog();
        assertFalse(Files.exists(oldJar));
        assertEquals(0, Files.size(UPDATE_DATA));
    }

    @Test
    void saveUpdateDataRecordsTheRunningProgram() throws IOException {
        new FileManager().saveUpdateData();
        assertTrue(Files.exists(Paths.get(Files.readAllLines(UPDATE_DATA).get(0))));
    }

    @Test
    void savedLevelIsLoadedAgain() {
        FileManager fileManager = new FileManager();
        fileManager.saveDefaultData();
        // Level is set to 0 before each load so the asserted value can only have come from the
        // file.
        FileManager.level = 0;
        fileManager.loadData();
        assertEquals(1, FileManager.level);

        FileManager.level = 7;
        fileManager.saveData();
        FileManager.level = 0;
        fileManager.loadData();
        assertEquals(7, FileManager.level);
    }
}
