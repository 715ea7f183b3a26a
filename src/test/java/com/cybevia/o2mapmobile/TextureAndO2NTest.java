/*
 * Runs textures and O2N imports through a MapScreen. Each texture group is set on a textured quad
 * in one SandboxModel, and frames are drawn until the texture is registered or fails. The tests
 * cover several file formats, a second GL context, rendered text, disposal and the Configuration
 * size limit. They also import an O2N file with its data side file and draw it as one triangle.
 */
package com.cybevia.o2mapmobile;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import android.graphics.Typeface;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import com.cybevia.o2mapmobile.element.Element;
import com.cybevia.o2mapmobile.element.ElementHelper;
import com.cybevia.o2mapmobile.element.O2ImportHelper;
import com.cybevia.o2mapmobile.element.O2ImportHelperTest;
import com.cybevia.o2mapmobile.model.CompositeModel;
import com.cybevia.o2mapmobile.model.SandboxModel;
import com.cybevia.o2mapmobile.texture.SingleTextureGroup;
import com.cybevia.o2mapmobile.texture.Texture;
import com.cybevia.o2mapmobile.texture.TextureStatus;
import com.cybevia.o2mapmobile.util.Color;
import com.cybevia.o2mapmobile.util.LittleEndianWriter;
import com.cybevia.stubs.ShadowGLES20Buffers;

@RunWith(RobolectricTestRunner.class)
public class TextureAndO2NTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MapScreen screen = new MapScreen(RuntimeEnvironment.getApplication());
	private final SandboxModel model = new SandboxModel("textures");
	/**
	 * Numbers the quads so each added element gets its own name: quad0, quad1 and so on.
	 */
	private int count = 0;

	@After
	public void restoreLimits() {
		// The limit is set through static Configuration calls, so it is restored after each test
		// to stop a lowered limit reaching the next test.
		Configuration.setMaxTexture(2048, 2048);
	}

	/** A textured quad in the map whose texture is group; returns that texture. */
	private Texture show(SingleTextureGroup group) {
		Element quad = ElementHelper.fromImage(10, 10, "unused");
		quad.getRepresentation().getRenderInfo(0).setTexture(group);
		model.addElement("quad" + count++, quad);
		((CompositeModel) screen.map.getModel()).addModel(model);
		return group.getTexture(0);
	}

	/** Frames until the texture leaves the load (INIT, DOWNLOADING) and READY states. */
	private TextureStatus load(Texture texture) throws InterruptedException {
		// Allows up to 200 frames 10 ms apart, about two seconds; a texture still loading after
		// that is returned with its current status.
		for (int i = 0; i < 200 && texture.getStatus() != TextureStatus.TEXTURE_REGISTERED
				&& texture.getStatus() != TextureStatus.TEXTURE_ERROR; i++) {
			screen.frame();
			Thread.sleep(10);
		}
		return texture.getStatus();
	}

	@Test
	public void texturesLoadOffTheGLThreadAndRegisterOnIt() throws Exception {
		Texture png = show(SingleTextureGroup.getTextureGroup(MapScreen.image(tmp.newFile("a.png"), "png", 64, 32).getPath()));
		// The texture stays INIT until a frame draws it. Loading then continues off this thread,
		// so the loop below waits for READY without drawing.
		assertEquals(TextureStatus.TEXTURE_INIT, png.getStatus());
		screen.frame();
		assertNotEquals(TextureStatus.TEXTURE_INIT, png.getStatus());
		for (int i = 0; i < 200 && png.getStatus() != TextureStatus.TEXTURE_READY; i++)
			Thread.sleep(10);
		screen.renderRequests = 0;
		// The frame that registers the texture still draws the quad untextured and asks for a
		// redraw from this thread. The next frame then draws with the texture.
		assertEquals(0, screen.frame().get(0).get("uUseTexture")[0], 0);
		assertEquals(TextureStatus.TEXTURE_REGISTERED, png.getStatus());
		assertTrue(png.getTextureID() > 0);
		assertTrue(screen.renderRequests > 0);
		assertEquals(1, screen.frame().get(0).get("uUseTexture")[0], 0);

		// a new GL context: the texture is uploaded again under a new id
		int oldId = png.getTextureID();
		// A second onSurfaceCreated stands for a new GL context: the texture is loaded again and
		// registered under a different id.
		screen.map.onSurfaceCreated(null, null);
		assertEquals(TextureStatus.TEXTURE_REGISTERED, load(png));
		assertNotEquals(oldId, png.getTextureID());

		Texture jpeg = show(SingleTextureGroup.getTextureGroup(MapScreen.image(tmp.newFile("b.jpg"), "jpg", 64, 64).getPath()));
		// Keeping the data after registration lets the test read its type; the JPEG is expected to
		// be held as ETC1.
		jpeg.setDeleteOnRegister(false);
		assertEquals(TextureStatus.TEXTURE_REGISTERED, load(jpeg));
		assertEquals("ETC1", jpeg.getTextureData().getType().name());

		// A 16-byte header made of the six bytes of "PKM 10" and five shorts, followed by 32 zero
		// bytes.
		ByteBuffer pkm = ByteBuffer.allocate(16 + 32).order(ByteOrder.BIG_ENDIAN);
		pkm.put("PKM 10".getBytes()).putShort((short) 0).putShort((short) 8).putShort((short) 8).putShort((short) 8).putShort((short) 8);
		File pkmFile = new LittleEndianWriter().bytes(pkm.array()).writeTo(tmp.newFile("c.pkm"));
		Texture etc1 = show(SingleTextureGroup.getTextureGroup(pkmFile.getPath()));
		assertEquals(TextureStatus.TEXTURE_REGISTERED, load(etc1));
		// An empty .pkm file and a path that does not exist must both end in TEXTURE_ERROR, not
		// keep loading.
		Texture notPkm = show(SingleTextureGroup.getTextureGroup(tmp.newFile("d.pkm").getPath()));
		assertEquals(TextureStatus.TEXTURE_ERROR, load(notPkm));
		Texture missing = show(SingleTextureGroup.getTextureGroup(new File(tmp.getRoot(), "none.png").getPath()));
		assertEquals(TextureStatus.TEXTURE_ERROR, load(missing));

		Texture text = show(SingleTextureGroup.getTextureGroup("map", 12, Typeface.DEFAULT, Color.BLACK));
		assertEquals(TextureStatus.TEXTURE_REGISTERED, load(text));
		assertNull(text.getTextureData());

		// The recorded deletions are cleared first, so the check sees only what the next frame
		// deletes after quad0, the PNG quad, is disposed.
		ShadowGLES20Buffers.deletedTextures.clear();
		model.getElement("quad0").dispose();
		screen.frame();
		assertTrue(ShadowGLES20Buffers.deletedTextures.contains(png.getTextureID()));
	}

	@Test
	public void configurationLimitsShrinkLargeImages() throws Exception {
		try {
			// A limit of 300 by 256 is expected to be rejected with IllegalArgumentException.
			Configuration.setMaxTexture(300, 256);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Configuration.setMaxTexture(64, 64);
		File bigFile = MapScreen.image(tmp.newFile("big.png"), "png", 256, 128);
		Texture big = show(SingleTextureGroup.getTextureGroup(bigFile.getPath()));
		big.setDeleteOnRegister(false);
		assertEquals(TextureStatus.TEXTURE_REGISTERED, load(big));
		// A 256x128 image under a 64x64 limit must be shrunk to at most 64 wide; read from a
		// stream, it is expected to be exactly 64 wide.
		assertTrue(big.getTextureData().getBitmap().getWidth() <= 64);
		// the same image read from a stream
		assertEquals(64, SingleTextureGroup.getTextureGroup(new java.io.FileInputStream(bigFile)).getTexture(0).getTextureData().getBitmap().getWidth());
	}

	@Test
	public void o2nFileAndItsSideFileImportAndDraw() throws Exception {
		LittleEndianWriter w = new LittleEndianWriter();
		w.ints(2).floats(1.1f).ints(2, 1, 2, 2).ints(0);
		O2ImportHelperTest.elementInfo(w, 2, "tri", 0);
		w.ints(1, 1 | 16, 4).floats(0, 1, 0, 1, 0, 0).ints(0, -1, -1, 1);
		w.bools(false, false);
		File o2n = w.writeTo(tmp.newFile("tri.o2n"));

		// The side file sits at the O2N path plus "d". It holds three vertices as nine floats (36
		// bytes) and three short indices (6 bytes), in native order. Each block follows an int
		// equal to its byte count.
		ByteBuffer vertices = ByteBuffer.allocate(36).order(ByteOrder.nativeOrder());
		vertices.asFloatBuffer().put(new float[] { 0, 0, 0, 1, 0, 0, 0, 1, 0 });
		ByteBuffer indices = ByteBuffer.allocate(6).order(ByteOrder.nativeOrder());
		indices.asShortBuffer().put(new short[] { 0, 1, 2 });
		new LittleEndianWriter().ints(2, 36).bytes(vertices.array()).ints(6).bytes(indices.array())
				.writeTo(new File(o2n.getPath() + "d"));

		Element tri = O2ImportHelper.fromO2N(o2n.getPath());
		assertEquals("tri", tri.getName());
		assertEquals(1.0f, tri.getRepresentation().getRenderInfo(0).getVertex(1).x, 0);
		model.addElement("tri", tri);
		((CompositeModel) screen.map.getModel()).addModel(model);
		screen.frame();
		// The imported triangle is the only geometry in the frame, so the statistics count one
		// triangle.
		assertEquals(1, screen.map.getStatistics().getNumTriangles());
		// A list file that names tri.o2n on one line yields one imported element.
		assertEquals(1, O2ImportHelper.fromO2NList(new LittleEndianWriter().ints(3).floats(1)
				.bytes("tri.o2n\n".getBytes()).writeTo(tmp.newFile("list")).getPath()).size());
	}
}
