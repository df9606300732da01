package com.file.explorer.manager.space.clean.home;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Device readings for the toolkit cards.
 */
public final class ToolKitManager {

    private static final ToolKitManager INSTANCE = new ToolKitManager();

    /**
     * Where the kernel lists its thermal zones, each with a "type" and a "temp" file.
     */
    public File thermalRoot = new File("/sys/class/thermal");

    public static ToolKitManager getInstance() {
        return INSTANCE;
    }

    /**
     * CPU temperature in °C from the thermal zones: a zone whose type names the CPU is preferred,
     * else the first readable zone. 0 when no zone can be read.
     */
    public float getCpuTemperature() {
        File[] zones = thermalRoot.listFiles((dir, name) -> name.startsWith("thermal_zone"));
        if (zones == null) {
            return 0f;
        }
        float first = 0f;
        for (File zone : zones) {
            String temp = readLine(new File(zone, "temp"));
            if (temp == null) {
                continue;
            }
            float degrees;
            try {
                degrees = Float.parseFloat(temp);
            } catch (NumberFormatException e) {
                continue;
            }
            // Most kernels report millidegrees; some report whole degrees.
            if (Math.abs(degrees) >= 1000f) {
                degrees /= 1000f;
            }
            String type = readLine(new File(zone, "type"));
            if (type != null && type.toLowerCase(Locale.ROOT).contains("cpu")) {
                return degrees;
            }
            if (first == 0f) {
                first = degrees;
            }
        }
        return first;
    }

    /**
     * Whole degrees with the unit, e.g. "45°C".
     */
    public String formatTemperature(float temperature) {
        return Math.round(temperature) + "°C";
    }

    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
