package com.eltefen.search;

/**
 * The name DownloadItem reads string resources through; the same as ResourceUtil.
 */
public class ResourceUtils extends ResourceUtil {
}
