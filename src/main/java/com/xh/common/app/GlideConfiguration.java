/*
 * Glide module that moves Glide's disk cache into the directory from
 * FileUtils.getGlideCacheDirPath, creating it if needed, and caps it at DISK_CACHE_SIZE; it
 * registers no components.
 */
package com.xh.common.app;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.xh.common.utils.FileUtils;

import java.io.File;

public class GlideConfiguration implements GlideModule {

    /**
     * glide 硬盘缓存
     */
    public static final int DISK_CACHE_SIZE = 60 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String diskCachePath = FileUtils.getGlideCacheDirPath();
        // 设置硬盘缓存的 缓存目录和容量
        if (!TextUtils.isEmpty(diskCachePath)) {
            File file = new File(diskCachePath);
            boolean mkdirs;
            if (!file.exists()) {
                mkdirs = file.mkdirs();
            } else {
                mkdirs = true;
            }
            // If the path is empty or the directory cannot be created, the builder is left
            // untouched and Glide keeps its default disk cache.
            if (mkdirs) {
                DiskLruCacheFactory diskLruCacheFactory = new DiskLruCacheFactory(diskCachePath, DISK_CACHE_SIZE);
                builder.setDiskCache(diskLruCacheFactory);
            }
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
