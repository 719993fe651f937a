/*
 * Packs a file or directory tree into a zip archive placed beside it, and extracts a zip archive
 * into a folder. zipFile stores the canonical parent folder and target path in instance fields,
 * then has generateFileList walk the tree and collect entry names relative to that parent, and
 * finally streams each regular file's bytes into the archive. These fields are shared by the
 * methods of one zipFile call, so calls on one instance must not overlap. unZipFile reads entries
 * in archive order and resolves each target through getFile, which refuses names containing "..".
 */
package com.misara.cbb.common.cache.dfs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipTool {
    private static final Logger LOGGER = LoggerFactory.getLogger(ZipTool.class);

    /**
     * 8,388,608 bytes, used both as the buffered stream size and as the copy array, so one zip or
     * unzip call holds about 16 MiB.
     */
    private static final int BUFFERSIZE = 8 * 1024 * 1024;

    /**
     * Set by zipFile and read by generateFileList and generateZipEntry during the same call.
     */
    private List<String> fileList;
    private String outZipFile;
    private String inFolder;

    /**
     * On IOException this logs and returns "", so a caller sees an empty path rather than an
     * exception.
     */
    public static String getCanonicalPath(File file) {
        String canonicalPath = "";
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Failed to get canonical path");
        }

        return canonicalPath;
    }

    /**
     * The archive is the canonical input path plus ".zip", e.g. "/data/a" gives "/data/a.zip". An
     * existing archive is returned without rebuilding. An I/O failure removes the partial archive
     * and returns an empty string.
     */
    public String zipFile(String inFileDir) {
        File inFile = new File(inFileDir);
        // The canonical parent, as the entries are canonical too; a path that cannot be resolved
        // has none, so zipping stops here.
        inFolder = new File(getCanonicalPath(inFile)).getParent();
        if (inFolder == null) {
            LOGGER.error("get file folder failed, filedir : {}", inFileDir);
            return "";
        }
        outZipFile = getCanonicalPath(inFile) + ".zip";

        File zipFileTmp = new File(outZipFile);
        if (zipFileTmp.exists()) {
            LOGGER.warn("Target zip file already exist, filename: {}", outZipFile);
            return outZipFile;
        }
        // A fresh list for each call, so entries from an earlier call are not written again.
        fileList = new ArrayList<>();
        try (final OutputStream fileOut = Files.newOutputStream(Paths.get(outZipFile));
             final BufferedOutputStream bufOut = new BufferedOutputStream(fileOut, BUFFERSIZE);
             final ZipOutputStream zos = new ZipOutputStream(bufOut)) {
            byte[] buffer = new byte[BUFFERSIZE];
            generateFileList(inFile);

            LOGGER.info("Output to ZipFile: {}", outZipFile);
            for (String fileName : fileList) {
                LOGGER.info("File Added : {}", fileName);
                // Directory names end in "/", which ZipEntry.isDirectory recognises on extraction;
                // they get no data because the isFile check below is false for them.
                ZipEntry ze = new ZipEntry(fileName);
                zos.putNextEntry(ze);

                // Rebuilds the absolute path, e.g. inFolder "/data" and entry "a/b.txt" give
                // "/data/a/b.txt".
                File file = new File(inFolder + File.separator + fileName);
                if (file.isFile()) {
                    try (final InputStream fis = Files.newInputStream(file.toPath())) {
                        int len;
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }
                }
            }
            zos.closeEntry();
            LOGGER.info("zipFile Done");
        } catch (IOException ex) {
            LOGGER.error("zipFile failed!");
            // Removing the partial archive matters because the exists check above would otherwise
            // return it as finished on the next call.
            FileUtils.deleteQuietly(zipFileTmp);
            return "";
        }
        return outZipFile;
    }

    /**
     * Adds a directory's own entry before recursing into its children, so every parent entry
     * precedes its contents; an unreadable directory keeps its entry but contributes no children.
     */
    private void generateFileList(File node) throws IOException {
        if (node.isFile()) {
            fileList.add(generateZipEntry(node.getCanonicalFile().toString()));
        } else {
            fileList.add(generateZipEntry(node.getCanonicalFile().toString()) + "/");

            String[] subNodes = node.list();
            if (null == subNodes) {
                LOGGER.warn("Node List is Empty");
                return;
            }
            for (String filename : subNodes) {
                generateFileList(new File(node, filename));
            }
        }
    }

    // entry name relative to the folder containing the zipped file or directory
    private String generateZipEntry(String file) {
        // The +1 skips the separator, e.g. inFolder "/data" and "/data/a/b.txt" give "a/b.txt";
        // file must start with inFolder.
        return file.substring(inFolder.length() + 1, file.length());
    }

    /**
     * Extracts into outputFolder, creating it when absent; extraction stops only when it cannot be
     * created.
     */
    public void unZipFile(String zipFile, String outputFolder) {
        byte[] buffer = new byte[BUFFERSIZE];
        // Stays true when the folder already exists.
        boolean folderCheck = true;

        try {
            File folder = new File(outputFolder);
            if (!folder.exists()) {
                // mkdir creates only the last path level, so a missing parent makes it fail and
                // nothing is extracted.
                folderCheck = folder.mkdir();
            }
            if (folderCheck) {
                try (final InputStream fileIn = Files.newInputStream(Paths.get(zipFile));
                     final BufferedInputStream bufIn = new BufferedInputStream(fileIn, BUFFERSIZE);
                     ZipInputStream zipStream = new ZipInputStream(bufIn)) {
                    ZipEntry ze = zipStream.getNextEntry();
                    while (ze != null) {
                        String fileName = ze.getName();
                        File newFile = getFile(outputFolder + File.separator + fileName);

                        LOGGER.info("file unziped : ");
                        if (ze.isDirectory()) {
                            // Entries written by zipFile list each directory before its contents,
                            // so a file's parent exists by the time the file is written.
                            newFile.mkdir();
                        } else {
                            try (final OutputStream entryOut = Files.newOutputStream(newFile.toPath())) {
                                int len;
                                // read returns only the current entry's bytes and signals its end,
                                // so this loop stops at the entry boundary.
                                while ((len = zipStream.read(buffer)) > 0) {
                                    entryOut.write(buffer, 0, len);
                                }
                            }
                        }
                        ze = zipStream.getNextEntry();
                    }
                    zipStream.closeEntry();
                }
            }

            LOGGER.info("unZipFile Done");
        } catch (IOException ex) {
            // The method still returns normally, and files extracted before the failure stay on
            // disk.
            LOGGER.error("unzipFile failed!");
        }
    }
    
    // rejects names that could lead outside the output folder
    private File getFile(String filename) throws IOException {
        // Any name containing "..", even "a..b", is rejected and aborts the whole extraction.
        if (filename.contains("..")) {
            throw new IOException("invalid filename");
        }
        File newfile = FileUtils.getFile(filename);
        if (newfile == null) {
            throw new IOException("get file failed!");
        }
        return  newfile.getCanonicalFile();
    }
}
