/*
 * Drives the Game windows on the Swing event thread. It checks that a wall blocks the player, and
 * that walking the shortest path to the exit saves the next level and reopens the menu. The path
 * comes from a breadth-first search over the generated maze. The static helpers find and waitFor,
 * which UpdateManagerTest also uses, locate labelled components and poll for windows that open
 * later.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import data.FileManager;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class GameTest {

    @AfterEach
    void closeWindows() {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    void playingALevelSavesAndShowsTheNextLevel() throws Exception {
        new FileManager().saveDefaultData();
        Game game = new Game();
        Frame menu = openAndPlay(game);
        assertFalse(menu.isShowing());

        List<Integer> keys = wayOut(game);
        // All presses run in one event-thread task so they are handled in order. The last one
        // reaches the exit, and its modal dialog keeps that task waiting, so the test polls for
        // the dialog instead.
        SwingUtilities.invokeLater(() -> keys.forEach(key -> press(game, key)));
        Window dialog = waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(window -> window instanceof JDialog && window.isShowing()).findFirst().orElse(null));
        // The saved level is already 2 while the dialog is up, because move saves before showing
        // it.
        assertEquals(List.of("2"), Files.readAllLines(Paths.get("C:\\ProgramData\\LabyrinthGame\\config.txt")));

        // Closing the dialog lets move continue: it disposes the labyrinth and builds a menu that
        // reloads the level and shows level 2.
        SwingUtilities.invokeLater(dialog::dispose);
        waitFor(() -> Arrays.stream(Frame.getFrames()).filter(frame -> frame.isShowing()
                && frame.getTitle().equals("Labyrinth Game") && find(frame, "Level: 2") != null).findFirst().orElse(null));
    }

    @Test
    void wallStopsTheMove() throws Exception {
        new FileManager().saveDefaultData();
        Game game = new Game();
        openAndPlay(game);
        SwingUtilities.invokeAndWait(() -> press(game, KeyEvent.VK_UP)); // the outer wall
        assertEquals(1, game.playerRow);
        assertEquals(1, game.playerColumn);
    }

    // Opens the menu, checks its level and presses Play
    static Frame openAndPlay(Game game) throws Exception {
        // invokeAndWait makes sure the menu exists before frames are searched. The first showing
        // frame is taken, which relies on earlier windows having been disposed.
        SwingUtilities.invokeAndWait(game::MenuFrame);
        Frame menu = Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().orElseThrow();
        assertNotNull(find(menu, "Level: 1"));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(menu, "Play")).doClick());
        return menu;
    }

    static void press(Game game, int key) {
        // dispatchEvent hands the event straight to the frame's listeners, so the test does not
        // depend on keyboard focus.
        game.labyrinthFrame.dispatchEvent(new KeyEvent(game.labyrinthFrame, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    // Arrow keys along the shortest way from the player to the exit
    static List<Integer> wayOut(Game game) {
        // Squares are numbered row * size + column; at size 11 the start (1, 1) is 12 and the exit
        // (9, 9) is 108.
        int size = game.maze.length;
        int start = game.playerRow * size + game.playerColumn;
        int exit = (size - 2) * size + size - 2;
        int[] previous = new int[size * size];
        Arrays.fill(previous, -1);
        // -1 marks a square as unvisited; the start points to itself so it counts as visited and
        // the walk back stops there.
        previous[start] = start;
        Deque<Integer> queue = new ArrayDeque<>(List.of(start));
        while (previous[exit] < 0) {
            int tile = queue.remove();
            // The neighbours are up, down, left and right. Only interior squares are open and the
            // border is wall, so a neighbour of a dequeued square never wraps to another row or
            // leaves the grid.
            for (int next : new int[] {tile - size, tile + size, tile - 1, tile + 1}) {
                if (!game.maze[next / size][next % size] && previous[next] < 0) {
                    previous[next] = tile;
                    queue.add(next);
                }
            }
        }
        LinkedList<Integer> keys = new LinkedList<>();
        for (int tile = exit; tile != start; tile = previous[tile]) {
            // The difference from the previous square picks the key; at size 11 a step of 11 is
            // down and -1 is left. addFirst reverses the walk back from the exit into
            // start-to-exit order.
            int step = tile - previous[tile];
            keys.addFirst(step == -size ? KeyEvent.VK_UP : step == size ? KeyEvent.VK_DOWN : step == -1 ? KeyEvent.VK_LEFT : KeyEvent.VK_RIGHT);
        }
        return keys;
    }

    public static Component find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel && text.equals(((JLabel) component).getText())
                    || component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return component;
            }
            // Searches depth first into nested containers and returns the first label or button
            // with exactly that text, or null when none matches.
            Component found = component instanceof Container ? find((Container) component, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about ten seconds. It returns the first
        // non-null result and fails the test otherwise.
        for (int tries = 0; tries < 200; tries++) {
            T found = condition.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
