/*
 * Changes a class loader's native library search path through reflection on its private fields.
 * field walks up the class hierarchy to find a declared field and makes it accessible.
 * installNativeLibraryPath uses it to reorder the directory list and then rebuild the path
 * elements from that list, because the path elements are what lookups actually search.
 */
package com;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LoadLibraryUtil {
    /**
     * Puts the folder first on the class loader's native library path (BaseDexClassLoader's
     * pathList). A loader without such a path is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void installNativeLibraryPath(ClassLoader classLoader, File folder) throws ReflectiveOperationException {
        Field pathListField = field(classLoader.getClass(), "pathList");
        if (pathListField == null) {
            return;
        }
        Object pathList = pathListField.get(classLoader);
        List<File> folders = (List<File>) field(pathList.getClass(), "nativeLibraryDirectories").get(pathList);
        // Removing the folder before inserting it keeps it from being listed twice if it was
        // already there, and index 0 makes it the first directory searched.
        folders.remove(folder);
        folders.add(0, folder);
        List<File> all = new ArrayList<>(folders);
        all.addAll((List<File>) field(pathList.getClass(), "systemNativeLibraryDirectories").get(pathList));
        // The elements are rebuilt from the app directories followed by the system directories,
        // since editing the list alone does not change lookups; makePathElements is static, hence
        // the null receiver on invoke.
        Method makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
        makePathElements.setAccessible(true);
        field(pathList.getClass(), "nativeLibraryPathElements").set(pathList, makePathElements.invoke(null, all));
    }

    /**
     * Returns null when no class in the chain declares the name; installNativeLibraryPath checks
     * for null only on pathList.
     */
    private static Field field(Class<?> type, String name) {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
