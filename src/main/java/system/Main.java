package system;

import data.FileManager;
import data.UpdateManager;

public class Main {
    /**
     * When the versions page lists this same version, no update is offered and the menu opens.
     */
    public static String version = "1.0";
    // The versions page; the system property "versionsWebsiteURL" points it elsewhere
    public static String versionsWebsiteURL = System.getProperty("versionsWebsiteURL", "https://project-home.example/versions.txt");

    public static void main(String[] args) {
        // Remove the version that an update replaced, then look for updates
        new FileManager().readUpdateLog();
        new UpdateManager().doUpdates();
    }
}
