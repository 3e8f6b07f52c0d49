/*
 * Converts a StructStat into a FileVersion made of the device, inode, size, modification time and
 * change time.
 */
package com.pelnetec.talnenia.drm;

import android.system.StructStat;

import kotlin.Pair;

public final class FileStatMapper {
    public static final FileStatMapper INSTANCE = new FileStatMapper();

    public static FileVersion toFileVersion(StructStat s) {
        long dev = s.st_dev;
        long ino = s.st_ino;
        long size = s.st_size;
        Long mtimeSec = s.st_mtim.tv_sec;
        Long mtimeNsec = s.st_mtim.tv_nsec;
        // Each time is kept as a (seconds, nanoseconds) pair, so two stats in the same second
        // still differ when their nanoseconds do.
        Pair mtime = new Pair(mtimeSec, mtimeNsec);
        Long ctimeSec = s.st_ctim.tv_sec;
        Long ctimeNsec = s.st_ctim.tv_nsec;
        Pair ctime = new Pair(ctimeSec, ctimeNsec);
        return new FileVersion(dev, ino, size, mtime, ctime);
    }
}
