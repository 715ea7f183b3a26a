/*
 * Writes small .o2e and .o2el files with LittleEndianWriter into a temporary folder and reads them
 * back through O2ImportHelper. writeO2E lays out a root group with one triangle child, using
 * elementInfo for each element's fixed record. The tests check names, the hierarchy, the child's
 * translation, buffers, material, VBO use and where the texture is looked up. For list files they
 * check one entry per named file, null for a file of the wrong type, and an empty list for a file
 * that is not a list.
 */
package com.cybevia.o2mapmobile.element;

import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.Scene;
import com.cybevia.o2mapmobile.geometry.Vector;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.util.LittleEndianWriter;

@RunWith(RobolectricTestRunner.class)
public class O2ImportHelperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The element record up to the extent, as O2ImportHelper reads it. */
	public static void elementInfo(LittleEndianWriter w, int id, String name, double tx) {
		// tx goes into the record's translation fields, and the import test relies on it moving
		// the child along x.
		w.ints(id).bools(false).ints(0, name.length()).bytes(name.getBytes());
		w.doubles(0, 0, 0, 0, 0, 0, tx, 0, 0, 0, 0, 1, 0).bools(false).doubles(0, 0, 0, 1, 1, 1);
		w.doubles(1, 0, 0, tx, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
		w.doubles(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1).bools(true).doubles(-20, 20, -20, 20, 0, 1);
	}

	/** A group "root" (id 1) holding "tri" (id 2): one triangle with a red lit material and texture 7. */
	static File writeO2E(File file, int fileType) throws Exception {
		LittleEndianWriter w = new LittleEndianWriter();
		// The first int is the file type: 2 is read, while 5 gives null in the list test.
		w.ints(fileType).floats(1.1f).ints(1, 2, 1, 8, 2, 2);
		w.ints(1, 7, 1);
		elementInfo(w, 1, "root", 0);
		w.ints(1, 2);
		elementInfo(w, 2, "tri", 10);
		w.ints(1, 1 | 4 | 8 | 16, 4);
		w.ints(3).floats(0, 0, 0, 1, 0, 0, 0, 1, 0);
		w.ints(3).floats(0, 0, 1, 0, 0, 1, 0, 0, 1);
		w.ints(3).floats(0, 0, 1, 0.25, 0, 1);
		w.ints(3, 0, 1, 2);
		w.bools(true, true, false).ints(255, 255, 255, 255, 255, 0, 0, 255, 0, 0, 0, 255, 8);
		w.bools(true).ints(7);
		w.ints(7, 0, "tex.png".length()).bytes("tex.png".getBytes());
		return w.writeTo(file);
	}

	@Test
	public void importsHierarchyTransformsMaterialsAndTextures() throws Exception {
		Element root = O2ImportHelper.fromO2E(writeO2E(tmp.newFile("a.o2e"), 2).getPath());
		assertEquals("root", root.getName());
		assertEquals(1, root.getChildrenSize());
		Element tri = root.getChild(0);
		assertEquals("tri", tri.getName());
		// The child's record carries tx 10, so the point (1, 0, 0) lands at x 11.
		assertEquals(11, tri.getTransform().getTransformMatrix().transform(new Vector(1, 0, 0)).x, 1e-9);

		Representation.RenderInfo info = tri.getRepresentation().getRenderInfo(0);
		assertEquals(1.0f, info.getVertex(1).x, 0);
		assertEquals(2, info.getIndex(2));
		assertEquals(0.0f, info.getMaterial().getDiffuse().getG(), 0);
		assertTrue(info.getMaterial().isUseLight());
		assertTrue(info.getRenderStatus().isUse(Representation.RenderStatus.VBO));

		// The texture file is created only after the import, before the frame queues its load.
		tmp.newFile("tex.png");
		SandboxModel model = new SandboxModel("imported");
		model.addElement("root", root);
		Scene scene = new Scene();
		assertEquals(1, scene.frame(model).getNumTriangles());
		// The first queued load must point at tex.png in the .o2e file's own folder.
		assertEquals(new File(tmp.getRoot(), "tex.png").getAbsolutePath(),
				new File(scene.dc.getLoadTextureList().peek().getPath()).getAbsolutePath());
	}

	@Test
	public void listLoadsEachFileAndWrongTypesGiveNull() throws Exception {
		writeO2E(tmp.newFile("a.o2e"), 2);
		writeO2E(tmp.newFile("bad.o2e"), 5);
		// The names are split once by CRLF and once by LF, so both line endings must be handled.
		File list = new LittleEndianWriter().ints(3).floats(1).bytes("a.o2e\r\nbad.o2e\n".getBytes())
				.writeTo(tmp.newFile("scene.o2el"));
		List elements = O2ImportHelper.fromO2EList(list.getPath());
		assertEquals(2, elements.size());
		assertEquals("root", ((Element) elements.get(0)).getName());
		// The type 5 file keeps its place in the list as null instead of shortening it.
		assertNull(elements.get(1));
		assertTrue(O2ImportHelper.fromO2EList(writeO2E(tmp.newFile("notalist"), 2).getPath()).isEmpty());
		// a file cut short in its last texture name
		byte[] whole = java.nio.file.Files.readAllBytes(writeO2E(tmp.newFile("whole.o2e"), 2).toPath());
		// The whole import then gives null, not a partly read element.
		assertNull(O2ImportHelper.fromO2E(new LittleEndianWriter().bytes(java.util.Arrays.copyOf(whole, whole.length - 4)).writeTo(tmp.newFile("cut.o2e")).getPath()));
	}
}
