/*
 * Starts the stand-in servers of this folder once per JVM, on the URLs' own ports (443 for the
 * gift card API, 80 for the rewards server and its image host), each on a copy of its data file.
 * The JVM reaches them through -Djdk.net.hosts.file=stubs/hosts and trusts api.example through
 * -Djavax.net.ssl.trustStore=stubs/api.example.p12 (password changeit).
 */
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public final class Servers {
    public static GiftCardApi giftCardApi;
    public static RewardsServer rewards;

    static Path stubsDir() {
        return Paths.get(System.getProperty("stubs.dir", "stubs"));
    }

    /** Starts both servers on the data files in dataDir, copied from stubs/data where missing. */
    public static synchronized void start(Path dataDir) throws Exception {
        if (giftCardApi != null) return;
        Files.createDirectories(dataDir);
        for (String name : new String[] {"giftcard.properties", "rewards.properties"}) {
            if (!Files.exists(dataDir.resolve(name))) copySeed(name, dataDir);
        }
        giftCardApi = new GiftCardApi(dataDir.resolve("giftcard.properties"));
        giftCardApi.start(443, stubsDir().resolve("api.example.p12"));
        rewards = new RewardsServer(dataDir.resolve("rewards.properties"));
        rewards.start(80);
        System.out.println("[stubs] data in " + dataDir.toAbsolutePath());
    }

    /** Puts the seed data back, for a run that starts from a known state. */
    public static synchronized void reset() throws IOException {
        copySeed("giftcard.properties", giftCardApi.dataFile.getParent());
        copySeed("rewards.properties", rewards.dataFile.getParent());
        rewards.requests.clear();
        rewards.opens.clear();
        rewards.clicks.clear();
    }

    private static void copySeed(String name, Path dataDir) throws IOException {
        Files.copy(stubsDir().resolve("data").resolve(name), dataDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }
}
