/*
 * Treats a path that runs through a .zip file as if the archive were a directory, so that
 * dir/a.zip/x/y.txt names entry x/y.txt of a.zip. The listing methods expand each zip in a
 * directory into such paths, or extract the entries to a temp directory. The filter methods keep
 * the names that match the include masks and none of the exclude masks, and can wait for plain
 * files that are locked. Delete and rename rebuild the whole archive: the zip is copied to a
 * numbered backup and deleted, then rebuilt from the backup with every entry stored uncompressed,
 * and put back from the backup if the rebuild fails. All members are static, and the logger is the
 * only shared state.
 */
package lu.solronix.services.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public final class ZipFileAccess {

  /**
   * Chunk size for stream copies and CRC passes; changing it changes only how data is chunked, not
   * the results.
   */
  public static final int BUFFER_SIZE = 1024;

  public static final String FILE_SEPARATOR = System.getProperty("file.separator");

  private static Logger log = Logger.getLogger(ZipFileAccess.class);

  /**
   * Reads until read returns -1; a read of 0 bytes writes nothing and the loop goes on. Neither
   * stream is closed here, so callers close both.
   */
  private static final void copyInputStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[BUFFER_SIZE];
    int len;
    while ((len = in.read(buffer)) > -1) {
      out.write(buffer, 0, len);
    }
  }

  /**
   * Does nothing unless file is an existing non-directory entry of a readable zip. The order
   * matters: the backup must exist before the archive is deleted, because copyAllBut reads every
   * entry back from it.
   */
  public static void deleteZipEntry(File file) throws IOException {
    if (isValidZipEntry(file)) {
      File containingZip;
      File bck;
      try {
        containingZip = getContainingZip(file);
        bck = copyToBck(containingZip);
        FileAccess.deleteFile(containingZip, true);
      } catch (IOException ioe) {
        throw ioe;
      }
      try {
        copyAllBut(file, bck, containingZip);
      } catch (IOException ioe) {
        // On a failed rebuild the partial archive is deleted and the backup copied back. The first
        // exception is rethrown even if this restore fails, and then the backup file stays on
        // disk.
        try {
          FileAccess.deleteFile(containingZip, true);
        } catch (IOException ie) {
          throw ioe;
        }
        try {
          FileAccess.copyFile(bck, containingZip);
        } catch (IOException ie) {
          throw ioe;
        }
        throw ioe;
      }
      // A failure here is ignored because the archive is already complete; the only effect is a
      // leftover .bckN file.
      try {
        FileAccess.deleteFile(bck, true);
      } catch (IOException e) {

      }
    }
  }

  /**
   * Same backup, rebuild and restore sequence as deleteZipEntry. newFile is used only for its
   * entry name relative to its own containing zip, so it has to lie inside a zip.
   */
  public static void renameZipEntry(File file, File newFile) throws IOException {
    if (isValidZipEntry(file)) {
      File containingZip;
      File bck;
      try {
        containingZip = getContainingZip(file);
        bck = copyToBck(containingZip);
        FileAccess.deleteFile(containingZip, true);
      } catch (IOException ioe) {
        throw ioe;
        // rien à executer si la copie a avortée
      }
      try {
        copyAllandRename(file, newFile, bck, containingZip);
      } catch (IOException ioe) {
        try {
          FileAccess.deleteFile(containingZip, true);
        } catch (IOException ie) {
          throw ioe;
        }
        try {
          FileAccess.copyFile(bck, containingZip);
        } catch (IOException ie) {
          throw ioe;
        }
        throw ioe;
      }
      try {
        FileAccess.deleteFile(bck, true);
      } catch (IOException e) {

      }
    }
  }

  /**
   * Fonction qui retourne la liste des fichiers présents dans le répertoire (y compris le contenu des zip) qui respectent
   * les masques d'inclusion et aucun des masques d'exclusion
   * 
   * @param directory
   *          Répertoire à traiter
   * @param patternsOfFilenameToInclude
   *          Masques des fichiers à inclure
   * @param patternsOfFilenameToExclude
   *          Masques des fichiers à exclure
   * @return List
   */
  public static final List filterFilesToReadIncludingZips(File directory, String[] patternsOfFilenameToInclude, String[] patternsOfFilenameToExclude, boolean waitAccess, long timeout) {
    // On récupère la liste des fichiers
    File[] listOfFiles = getFilesListIncludingInZips(directory);
    return filterFilesToReadIncludingZips(listOfFiles, patternsOfFilenameToInclude, patternsOfFilenameToExclude, waitAccess, timeout);
  }

  /**
   * Like the directory variant, except that zip contents are first extracted under tempDirectory.
   * The returned files are real copies rather than paths through the archive, and waitAccess and
   * timeout apply to those copies.
   */
  public static final List filterCopyFilesToReadIncludingZips(File directory, String[] patternsOfFilenameToInclude, String[] patternsOfFilenameToExclude, boolean waitAccess, long timeout, File tempDirectory) {
    // On récupère la liste des fichiers
    File[] listOfFiles = getCopyFilesListIncludingInZips(directory, tempDirectory);
    return filterFilesToReadIncludingZips(listOfFiles, patternsOfFilenameToInclude, patternsOfFilenameToExclude, waitAccess, timeout);
  }

  /**
   * Include matches are access-checked and may be waited for; exclude matches are gathered with no
   * check, so any file matched by both lists is dropped. removeAll compares File objects by path.
   */
  public static final List filterFilesToReadIncludingZips(File[] listOfFile, String[] patternsOfFilenameToInclude, String[] patternsOfFilenameToExclude, boolean waitAccess, long timeout) {
    List filesToInclude = filterReadableFilesIncludingZip(listOfFile, patternsOfFilenameToInclude, true, waitAccess, timeout);
    List filesToExclude = filterReadableFilesIncludingZip(listOfFile, patternsOfFilenameToExclude, false, false, 0L);
    filesToInclude.removeAll(filesToExclude);
    return filesToInclude;
  }

  /**
   * Directories outside a zip are never returned. Paths inside a zip do not exist on disk, so
   * isFile is false for them and they take the last branch: with checkAccess they must be real
   * entries of a readable zip, without it they only need a .zip ancestor.
   */
  public static final List filterReadableFilesIncludingZip(File[] listOfFile, String[] listOfFilenamePattern, boolean checkAccess, boolean waitAccess, long timeout) {
    // Récupération des noms qui correspondent aux masques
    List res = new ArrayList(listOfFilenamePattern.length);
    for (int i = 0; i < listOfFile.length; i++) {
      File f = listOfFile[i];

      if (FileAccess.checkFileNamePattern(f.getName(), listOfFilenamePattern)) {
        if (f.isFile()) {
          if (checkAccess) {
            // test si on a accès en lecture
            if (!FileAccess.isFileLocked(f)) { // C'est OK!
              res.add(f);
            } else {
              if (!waitAccess) {
                log.warn("Unable to have read/write access to '" + f.getName() + "'. This file won't be proccessed");
              } else {
                // Attente éventuelle de la liberation du fichier puis ajout
                long now1 = System.currentTimeMillis();

                boolean timeoutReached = false;
                // Polls once per second and checks elapsed time after each sleep. With timeout
                // 2500, checks run at about 1000, 2000 and 3000 ms, and the last one ends the
                // wait. A file freed during that last sleep is still reported as a timeout, and
                // timeout 0 allows exactly one sleep.
                while (FileAccess.isFileLocked(f) && !timeoutReached) {
                  log.warn("Waiting read/write access to '" + f.getName() + "' ...");
                  try {
                    Thread.sleep(1000);
                  } catch (InterruptedException e) {
                    // on arrête d'attendre, l'interruption reste pour l'appelant
                    Thread.currentThread().interrupt();
                    timeoutReached = true;
                    break;
                  }
                  long now2 = System.currentTimeMillis();
                  timeoutReached = ((now2 - now1) > timeout);
                }
                if (!timeoutReached) {
                  res.add(f);
                  log.info("ACCES '" + f.getName() + "' ... DONE.");
                } else {
                  log.warn("ACCES '" + f.getName() + "' ... TIMEOUT.");
                }
              }
            }

          } else {
            // Ajout direct du fichier dispo
            res.add(f);
          }
        } else if ((checkAccess && isValidZipEntry(f)) || (!checkAccess && isZipEntry(f))) {
          res.add(f);
        }
      }
    }
    return res;
  }

  /**
   * Only ancestors are tested, never the file itself. /d/a.zip/x/y.txt gives /d/a.zip. A folder
   * named a.zip does not count because isZip rejects directories, and null means no ancestor
   * qualifies.
   */
  public static File getContainingZip(File file) {
    File current = file;
    while (current.getParentFile() != null) {
      current = current.getParentFile();
      if (isZip(current)) { // Le premier zip rencontré
        return current;
      }
    }
    return null;
  }

  public static String getEntry(File file) {
    File zip = getContainingZip(file);
    if (zip == null) {
      return null;
    }
    // Drops the zip path plus one separator, then turns backslashes into the forward slashes that
    // zip entry names use, so C:\d\a.zip\x\y.txt becomes x/y.txt.
    String entry = file.toString().substring(zip.toString().length() + 1);
    entry = entry.replace('\\', '/');
    return entry;
  }

  /**
   * Lists one level only; subdirectories are returned as they are. Each .zip is replaced by one
   * path per non-directory entry, so a.zip holding x/y.txt gives a.zip/x/y.txt. A zip that cannot
   * be opened is kept as itself.
   */
  public static File[] getFilesListIncludingInZips(File directory) {
    // On récupère la liste des fichiers
    List fileListe = Arrays.asList(directory.listFiles());

    // Déballage de la liste à la recherche de fichiers zip
    List result = new LinkedList();

    Iterator iterator = fileListe.iterator();
    while (iterator.hasNext()) {
      File file = (File) iterator.next();
      if (isZip(file)) {
        // Ajout du contenu du ZIP à la liste
        try {
          ZipFile zipFile = new ZipFile(file);
          Enumeration entrys = zipFile.entries();
          while (entrys.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) entrys.nextElement();
            if (!ze.isDirectory()) {
              result.add(new File(file, ze.getName()));
            }
          }
          zipFile.close();
        } catch (IOException e) {
          // Pas normal
          result.add(file);
        }
      } else {
        // Ajout direct
        result.add(file);
      }
    }
    return (File[]) result.toArray(new File[result.size()]);
  }

  /**
   * Each entry is copied to tempDirectory/<zip name without its last extension>/<entry name>, so
   * entry x/y.txt of a.zip lands at temp/a/x/y.txt. The list holds the File that copyFile returns.
   */
  public static File[] getCopyFilesListIncludingInZips(File directory, File tempDirectory) {
    // On récupère la liste des fichiers
    List fileListe = Arrays.asList(directory.listFiles());

    // Déballage de la liste à la recherche de fichiers zip
    List result = new LinkedList();

    Iterator iterator = fileListe.iterator();
    while (iterator.hasNext()) {
      File file = (File) iterator.next();
      if (isZip(file)) {
        // Ajout du contenu du ZIP à la liste
        try {
          String zipFileName = file.getName();
          log.info("Traitement du fichier zip " + zipFileName + " ...");
          ZipFile zipFile = new ZipFile(file);
          Enumeration entrys = zipFile.entries();
          while (entrys.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) entrys.nextElement();
            if (!ze.isDirectory()) {
              File originalFile = new File(file, ze.getName());
              // lastIndexOf(".") always finds a dot here, because isZip already required the .zip
              // suffix.
              File copyDirectory = new File(tempDirectory.getAbsolutePath() + File.separator + zipFileName.substring(0, zipFileName.lastIndexOf(".")));
              File localCopyFilename = new File(tempDirectory.getAbsolutePath() + File.separator + zipFileName.substring(0, zipFileName.lastIndexOf(".")) + File.separator + ze.getName());
              // Les entrées dont le nom sort du répertoire de copie sont ignorées
              if (!localCopyFilename.toPath().normalize().startsWith(copyDirectory.toPath().normalize())) {
                log.warn("Entry '" + ze.getName() + "' of '" + zipFileName + "' ignored: invalid path");
                continue;
              }
              localCopyFilename = FileAccess.copyFile(originalFile, localCopyFilename, false, true);
              result.add(localCopyFilename);
            }
          }
          zipFile.close();
        } catch (IOException e) {
          // Pas normal
          result.add(file);
        }
      } else {
        // Ajout direct
        result.add(file);
      }
    }
    return (File[]) result.toArray(new File[result.size()]);
  }

  /**
   * Selection goes by name only; the archives are not opened, so unreadable zips are returned as
   * well.
   */
  public static List getZipFilesList(File directory) {
    // On récupère la liste des fichiers
    List fileListe = Arrays.asList(directory.listFiles());

    // Déballage de la liste à la recherche de fichiers zip
    List result = new LinkedList();

    Iterator iterator = fileListe.iterator();
    while (iterator.hasNext()) {
      File file = (File) iterator.next();
      if (isZip(file)) {
        // Ajout du fichier ZIP à la liste
        result.add(file);
      } // else on ignore
    }
    return result;
  }

  /**
   * Opening with ZipFile checks that the archive can actually be read, not just its name. The
   * handle is closed at once.
   */
  public static boolean isValidZip(File file) {
    if (isZip(file)) {
      try {
        new ZipFile(file).close();
        return true;
      } catch (IOException ie) {
        return false;
      }
    }
    return false;
  }

  /**
   * True only when file resolves to an existing non-directory entry. The lookup uses the
   * forward-slash name from getEntry, and the archive is opened twice, once by isValidZip and once
   * here.
   */
  public static boolean isValidZipEntry(File file) {
    File zip = getContainingZip(file);
    if (zip == null) {
      return false;
    }
    if (isValidZip(zip)) {
      String entry = getEntry(file);
      ZipFile zipFile;
      try {
        zipFile = new ZipFile(zip);
        ZipEntry zipEntry = zipFile.getEntry(entry);
        zipFile.close();
        // The archive is already closed, but only the entry's metadata is read here.
        return zipEntry != null && !zipEntry.isDirectory();
      } catch (IllegalStateException is) {
        return false; // cas où le fichier est invalide avec origine ZIP
      } catch (ZipException e) {
        return false;
      } catch (IOException e) {
        return false;
      }

    }
    return false;

  }

  public static boolean isZip(File file) {
    String name = file.getName();
    int length = name.length();
    // The length check guards substring. Existence is not checked, and isDirectory is false for a
    // path that does not exist, so a path inside a zip ending in .zip also counts.
    return ((length > 3) && (name.substring(length - 4).equalsIgnoreCase(".zip") && !file.isDirectory()));
  }

  public static boolean isZipEntry(File file) {
    // Purely path-based: it does not check that the archive or the entry exists.
    return getContainingZip(file) != null;
  }

  /**
   * Loads the whole entry into memory. A missing or unreadable zip throws FileNotFoundException,
   * while a readable zip with no such entry, or a directory entry, returns null. The finally block
   * closes the archive on every path.
   */
  public static byte[] readZipEntry(File file) throws FileNotFoundException, IOException {
    File zip = getContainingZip(file);
    if (zip != null && isValidZip(zip)) {
      ZipFile zipFile = new ZipFile(zip);
      try {
        ZipEntry zipEntry = zipFile.getEntry(getEntry(file));
        if (zipEntry != null && !zipEntry.isDirectory()) {
          InputStream fis = zipFile.getInputStream(zipEntry);
          ByteArrayOutputStream content = new ByteArrayOutputStream();
          copyInputStream(fis, content);
          fis.close();
          return content.toByteArray();
        } else {
          return null;
        }
      } finally {
        zipFile.close();
      }

    } else {
      throw new FileNotFoundException("" + file + " not found ");
    }
  }

  /**
   * Writes to containingZip every entry of bck except the one with file's entry name. STORED
   * entries need their size and CRC before putNextEntry, so each entry is read twice: once for the
   * CRC, once to copy it. Compressed size equals size because stored data is not compressed.
   */
  private static void copyAllBut(File file, File bck, File containingZip) throws IOException {
    String toAvoid = getEntry(file);

    FileOutputStream fos = new FileOutputStream(containingZip);
    ZipOutputStream zos = new ZipOutputStream(fos);
    ZipFile zf = new ZipFile(bck);
    try {
      CRC32 crc = new CRC32();
      byte[] buffer = new byte[ZipFileAccess.BUFFER_SIZE];
      int bytesRead;
      Enumeration entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry zei = (ZipEntry) entries.nextElement();
        String zeiName = zei.getName();
        // Only an exact name match is skipped: deleting x/y.txt keeps the directory entry x/ and
        // everything else.
        if (zeiName.equals(toAvoid)) {
          continue;
        }
        crc.reset();
        InputStream bis = zf.getInputStream(zei);
        crc.reset();
        while ((bytesRead = bis.read(buffer)) != -1) {
          crc.update(buffer, 0, bytesRead);
        }
        bis.close();

        ZipEntry zeo = new ZipEntry(zeiName);
        zeo.setMethod(ZipEntry.STORED);
        zeo.setCompressedSize(zei.getSize());
        zeo.setSize(zei.getSize());
        zeo.setCrc(crc.getValue());
        zos.putNextEntry(zeo);

        bis = zf.getInputStream(zei);
        copyInputStream(bis, zos);
        zos.flush();
        zos.closeEntry();
        bis.close();
      }
      // Closing the ZipOutputStream writes the central directory; without it the rebuilt archive
      // is unreadable.
      zos.close();
    } finally {
      // closed on failure too, so that the archive can be restored
      zf.close();
      fos.close();
    }

  }

  /**
   * Like copyAllBut, but it keeps every entry and renames the one named source to target. If
   * target already names another entry, putNextEntry throws a duplicate-entry ZipException, and
   * the caller restores the backup.
   */
  private static void copyAllandRename(File file, File newFile, File bck, File containingZip) throws IOException {
    String source = getEntry(file);
    String target = getEntry(newFile);
    FileOutputStream fos = new FileOutputStream(containingZip);
    ZipOutputStream zos = new ZipOutputStream(fos);
    ZipFile zf = new ZipFile(bck);
    try {
      CRC32 crc = new CRC32();
      byte[] buffer = new byte[ZipFileAccess.BUFFER_SIZE];
      int bytesRead;
      Enumeration entries = zf.entries();
      while (entries.hasMoreElements()) {
        ZipEntry zei = (ZipEntry) entries.nextElement();
        String zeiName = zei.getName();
        String newZeiname = zeiName;
        if (zeiName.equals(source)) {
          newZeiname = target;
        }
        crc.reset();
        InputStream bis = zf.getInputStream(zei);
        crc.reset();
        while ((bytesRead = bis.read(buffer)) != -1) {
          crc.update(buffer, 0, bytesRead);
        }
        bis.close();
        ZipEntry zeo = new ZipEntry(newZeiname);
        zeo.setMethod(ZipEntry.STORED);
        zeo.setCompressedSize(zei.getSize());
        zeo.setSize(zei.getSize());
        zeo.setCrc(crc.getValue());
        zos.putNextEntry(zeo);
        bis = zf.getInputStream(zei);
        copyInputStream(bis, zos);
        zos.flush();
        zos.closeEntry();
        bis.close();
      }
      zos.close();
    } finally {
      // closed on failure too, so that the archive can be restored
      zf.close();
      fos.close();
    }

  }

  /**
   * Takes the first free name counting up from 0: a.zip.bck0, or a.zip.bck1 if bck0 already
   * exists. Backups left by earlier failures push the number higher.
   */
  private static File copyToBck(File containingZip) throws IOException {
    long v = 0;
    File current = new File(containingZip.getPath() + ".bck" + v);
    while (current.exists()) {
      v++;
      current = new File(containingZip.getPath() + ".bck" + v);
    }
    FileAccess.copyFile(containingZip, current);
    return current;
  }

  /**
   * Private so the class cannot be instantiated; every member is static.
   */
  private ZipFileAccess() {

  }

  /**
   * Fonction qui retourne la liste des fichiers contenus dans une archive.<br>
   * 
   * Note : l'archive est refermée à la fin.
   * 
   * @param f
   *          Fichier archive
   * @return List
   */
  public static List getFilesList(ZipFile f) {
    // On récupère la liste des fichiers
    List result = new LinkedList();
    try {
      Enumeration entrys = f.entries();
      while (entrys.hasMoreElements()) {
        ZipEntry ze = (ZipEntry) entrys.nextElement();
        if (!ze.isDirectory()) {
          // These are relative paths built from entry names, such as x/y.txt, not paths through
          // the archive, so they cannot be passed to readZipEntry as they are.
          result.add(new File(ze.getName()));
        }
      }
      f.close();
    } catch (IOException e) {
      // Exception ignorée
    }
    return result;
  }

}
