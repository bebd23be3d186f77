package com.baidu.input.pub;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The test host's part of the engine stand-in: ImeCore loads the engine's native library from the
 * app's files folder, where the device's installer puts it. Here the build makes a stand-in
 * library for this machine (stubs/native, into target/native) and this copies it there.
 */
public final class EngineStandIn {

    private EngineStandIn() {
    }

    public static void install(Context context) throws IOException {
        // The file name must match the one ImeCore loads.
        File dst = new File(context.getFilesDir(), "inputcore_20140829");
        // The source path is relative, so tests must run from the module folder. REPLACE_EXISTING
        // lets install run more than once on the same files folder.
        Files.copy(new File("target/native/inputcore_20140829").toPath(), dst.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }
}
