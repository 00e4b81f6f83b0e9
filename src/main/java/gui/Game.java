/*
 * Builds the Swing menu and labyrinth windows and holds the state of the labyrinth being played.
 * The menu shows the level loaded through FileManager. Its Play button disposes the menu and opens
 * a labyrinth sized by that level, carved at random by a recursive depth-first walk and drawn from
 * the shared maze and player fields. Arrow keys call move, and reaching the exit cell raises and
 * saves the level and builds a new menu, so play loops between the two windows.
 */
package gui;

import data.FileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Game {
    // The labyrinth: true is a wall; the cells lie at odd rows and columns
    boolean[][] maze;
    int playerRow;
    int playerColumn;
    /**
     * move repaints and disposes this window, and the tests send their key presses to it.
     */
    JFrame labyrinthFrame;

    /**
     * The level is loaded first because the level label below reads FileManager.level once, when
     * it is built.
     */
    public void MenuFrame() {
        FileManager fileManager = new FileManager();
        fileManager.loadData();

        JFrame frame = new JFrame("Labyrinth Game");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(350, 200);
        frame.setLayout(new BorderLayout());

        // Panel for the header
        JPanel headerPanel = new JPanel();
        headerPanel.setBackground(new Color(70, 130, 180)); // Professional Blue
        JLabel headerLabel = new JLabel("Labyrinth Game", SwingConstants.CENTER);
        headerLabel.setForeground(Color.WHITE);
        headerLabel.setFont(new Font("Arial", Font.BOLD, 18));
        headerPanel.add(headerLabel);

        JLabel levelLabel = new JLabel("Level: " + FileManager.level, SwingConstants.CENTER);
        levelLabel.setFont(new Font("Arial", Font.BOLD, 16));

        // Panel for buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 10));

        JButton playButton = new JButton("Play");
        playButton.setBackground(new Color(34, 139, 34)); // Green
        playButton.setForeground(Color.WHITE);
        playButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
                LabyrinthFrame();
            }
        });

        JButton exitButton = new JButton("Exit");
        exitButton.setBackground(new Color(178, 34, 34)); // Red
        exitButton.setForeground(Color.WHITE);
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });

        buttonPanel.add(playButton);
        buttonPanel.add(exitButton);

        frame.add(headerPanel, BorderLayout.NORTH);
        frame.add(levelLabel, BorderLayout.CENTER);
        frame.add(buttonPanel, BorderLayout.SOUTH);

        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    // Opens a new labyrinth, larger as the level rises
    void LabyrinthFrame() {
        // Level 1 gives 5 cells per side and so an 11 by 11 grid: cells sit at odd indices, and
        // every even row and column is a wall line between or around them.
        int cells = 4 + FileManager.level;
        maze = new boolean[2 * cells + 1][2 * cells + 1];
        for (boolean[] row : maze) {
            // carve treats a square still marked as wall as unvisited, so every square must start
            // as wall.
            Arrays.fill(row, true);
        }
        carve(1, 1);
        playerRow = 1;
        playerColumn = 1;

        labyrinthFrame = new JFrame("Labyrinth Game - Level " + FileManager.level);
        labyrinthFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        labyrinthFrame.setSize(600, 630);

        JPanel mazePanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Tiles are square and fit the shorter side; for example, a 550-pixel panel over
                // 11 rows gives 50-pixel tiles. One bound serves both loops because the grid is
                // square.
                int tile = Math.min(getWidth(), getHeight()) / maze.length;
                for (int row = 0; row < maze.length; row++) {
                    for (int column = 0; column < maze.length; column++) {
                        g.setColor(maze[row][column] ? Color.DARK_GRAY : Color.WHITE);
                        g.fillRect(column * tile, row * tile, tile, tile);
                    }
                }
                g.setColor(new Color(34, 139, 34)); // Exit
                g.fillRect((maze.length - 2) * tile, (maze.length - 2) * tile, tile, tile);
                g.setColor(new Color(70, 130, 180)); // Player
                g.fillOval(playerColumn * tile, playerRow * tile, tile, tile);
            }
        };
        labyrinthFrame.add(mazePanel);

        // Keys are read on the frame itself, so moves happen only while it has focus; other keys
        // are ignored.
        labyrinthFrame.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP -> move(-1, 0);
                    case KeyEvent.VK_DOWN -> move(1, 0);
                    case KeyEvent.VK_LEFT -> move(0, -1);
                    case KeyEvent.VK_RIGHT -> move(0, 1);
                }
            }
        });

        labyrinthFrame.setLocationRelativeTo(null);
        labyrinthFrame.setVisible(true);
    }

    // Depth-first carve: opens the wall to each unvisited neighbour cell in random order
    private void carve(int row, int column) {
        maze[row][column] = false;
        List<int[]> directions = Arrays.asList(new int[][] {{-2, 0}, {2, 0}, {0, -2}, {0, 2}});
        // Arrays.asList gives a fixed-size list backed by a fresh array on each call, which
        // shuffle reorders in place.
        Collections.shuffle(directions);
        for (int[] direction : directions) {
            int nextRow = row + direction[0];
            int nextColumn = column + direction[1];
            if (nextRow > 0 && nextColumn > 0 && nextRow < maze.length && nextColumn < maze.length && maze[nextRow][nextColumn]) {
                maze[row + direction[0] / 2][column + direction[1] / 2] = false;
                carve(nextRow, nextColumn);
            }
        }
    }

    // Moves the player one cell unless a wall is in the way; the exit finishes the level
    private void move(int rowStep, int columnStep) {
        // No bounds check is needed: the player stands on an interior square and the border is all
        // wall, so a step lands at most on a wall at index 0 or length - 1.
        if (maze[playerRow + rowStep][playerColumn + columnStep]) {
            return;
        }
        playerRow += rowStep;
        playerColumn += columnStep;
        labyrinthFrame.repaint();

        if (playerRow == maze.length - 2 && playerColumn == maze.length - 2) {
            // The level is saved before the modal dialog, which blocks until it is dismissed. The
            // message subtracts one to name the finished level, so level 2 prints Level 1. Only
            // after the dialog closes is the labyrinth disposed and a new menu built, which
            // reloads the saved level.
            FileManager.level++;
            new FileManager().saveData();
            JOptionPane.showMessageDialog(labyrinthFrame, "Level " + (FileManager.level - 1) + " done!");
            labyrinthFrame.dispose();
            MenuFrame();
        }
    }
}
