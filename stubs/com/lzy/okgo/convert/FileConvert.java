// Stand-in for OkGo 2.x (com.lzy.okgo): default download folder, relative to external storage.
package com.lzy.okgo.convert;

import java.io.File;

public class FileConvert {
    public static final String DM_TARGET_FOLDER = File.separator + "download" + File.separator;
}
