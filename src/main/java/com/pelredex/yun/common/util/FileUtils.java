package com.pelredex.yun.common.util;

/**
 * 文件工具（UtilTest中创建，尚无成员被调用）
 */
public class FileUtils {
}
