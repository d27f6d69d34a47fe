/*
 * Each test starts from the folder in, holding arch.zip (entries in1.txt, in2.txt, in3.log) next
 * to plain.txt. Entries are addressed as if the archive were a folder, via new File(zip, name) or
 * the path text. The tests cover listing, reading, renaming and deleting entries, a failed rename
 * that keeps the archive whole with no descriptor left open, and filtering with or without copying
 * entries out.
 */
package lu.solronix.services.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFileAccessTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File zip;

	@Before
	public void makeArchive() throws Exception {
		dir = tmp.newFolder("in");
		zip = new File(dir, "arch.zip");
		FileOutputStream out = new FileOutputStream(zip);
		out.write(FileAccessTest.zip("in1.txt", "un", "in2.txt", "deux", "in3.log", "trois"));
		out.close();
		FileAccess.writeFile(new File(dir, "plain.txt"), "plat".getBytes(), false, false);
	}

	/**
	 * Compares bare names in a set, so order and parent paths do not matter.
	 */
	private static Set<String> names(List files) {
		Set<String> names = new HashSet<String>();
		for (Object file : files) {
			names.add(((File) file).getName());
		}
		return names;
	}

	@Test
	public void listsAndReadsEntriesAsFiles() throws Exception {
		// Four files: the three entries and plain.txt; the archive itself is not listed.
		List files = Arrays.asList(ZipFileAccess.getFilesListIncludingInZips(dir));
		assertEquals(4, files.size());
		assertTrue(files.contains(new File(zip, "in3.log")));
		assertEquals("un", new String(FileAccess.readFile(dir.getPath() + "/arch.zip/in1.txt")));
		assertFalse(FileAccess.isFileLocked(new File(zip, "in1.txt")));
	}

	@Test
	public void renamesAndDeletesEntries() throws Exception {
		FileAccess.renameFile(new File(zip, "in1.txt"), new File(zip, "renamed.txt"), false);
		FileAccess.deleteFile(new File(zip, "in2.txt"), true);
		assertEquals(new HashSet<String>(Arrays.asList("renamed.txt", "in3.log", "plain.txt")),
				names(Arrays.asList(ZipFileAccess.getFilesListIncludingInZips(dir))));
		assertEquals("un", new String(FileAccess.readFile(new File(zip, "renamed.txt"))));
		// Only arch.zip and plain.txt remain, so rewriting the archive leaves no temporary file
		// beside it.
		assertEquals(2, dir.list().length);
	}

	@Test
	public void failedRenameRestoresTheArchiveAndLeavesNothingOpen() throws Exception {
		// On Linux /proc/self/fd lists this process's open descriptors; the same count after the
		// failure means every stream the rename opened was closed.
		File fds = new File("/proc/self/fd");
		int open = fds.list().length;
		try {
			// in2.txt already exists, so the rename fails on a duplicate entry.
			ZipFileAccess.renameZipEntry(new File(zip, "in1.txt"), new File(zip, "in2.txt"));
			fail();
		} catch (IOException duplicateEntry) {
		}
		assertEquals(open, fds.list().length);
		assertEquals("un", new String(FileAccess.readFile(new File(zip, "in1.txt"))));
		assertEquals("deux", new String(FileAccess.readFile(new File(zip, "in2.txt"))));
	}

	@Test
	public void filtersIncludingZips() {
		List files = ZipFileAccess.filterFilesToReadIncludingZips(dir, new String[] { ".*\\.txt" },
				new String[] { "in2.*" }, false, 0);
		// in3.log fails the include and in2.txt hits the exclude.
		assertEquals(new HashSet<String>(Arrays.asList("in1.txt", "plain.txt")), names(files));
	}

	@Test
	public void copiesEntriesOutAndSkipsOneLeavingTheCopyFolder() throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, "evil.zip"));
		out.write(FileAccessTest.zip("../evil.txt", "x", "ok.txt", "bien"));
		out.close();
		File copies = tmp.newFolder("copies");
		List files = ZipFileAccess.filterCopyFilesToReadIncludingZips(dir, new String[] { ".*\\.txt" },
				new String[] { "in2.*" }, false, 0, copies);
		assertEquals(new HashSet<String>(Arrays.asList("in1.txt", "ok.txt", "plain.txt")), names(files));
		// Copies land in a folder named after the archive without .zip, inside the copy folder.
		assertTrue(files.contains(new File(copies, "arch" + File.separator + "in1.txt")));
		assertEquals("bien", new String(FileAccess.readFile(new File(copies, "evil/ok.txt"))));
		// ../evil.txt from evil.zip would resolve to copies/evil/../evil.txt, that is
		// copies/evil.txt; the entry is skipped without failing the call.
		assertFalse(new File(copies, "evil.txt").exists());
	}
}
