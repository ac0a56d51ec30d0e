package com.example.mcmmocountdown;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;

/** Runs the stand-in server with the plug-in in a test's folder, as the README's start command does. */
final class Harness {

    final File folder;
    Server server;
    private int seen;

    Harness(File folder) {
        this.folder = folder;
    }

    Harness start(boolean withMcMMO) {
        try {
            server = new Server(folder);
            seen = 0;
            server.start(withMcMMO);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Stops the server and starts a new one on the same folder. */
    Harness restart() {
        server.stop();
        return start(true);
    }

    /** Console lines, handled in order. */
    Harness run(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        return this;
    }

    /** A join, then 40 ticks: mcMMO loads the profile and the plug-in's resume check has run. */
    Harness join(String name) {
        return run("join " + name).tick(40);
    }

    Harness tick(int ticks) {
        server.tick(ticks);
        return this;
    }

    /** The console lines printed since the last call. */
    List<String> said() {
        List<String> lines = List.copyOf(server.output().subList(seen, server.output().size()));
        seen = server.output().size();
        return lines;
    }

    /** What "look" prints for the player now. */
    List<String> look(String name) {
        said();
        run("look " + name);
        return said();
    }

    String read(String path) {
        try {
            return Files.readString(new File(folder, path).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void write(String path, String text) {
        try {
            File file = new File(folder, path);
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
