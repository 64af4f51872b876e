/*
 * Reads Sample.QPM through FileReader and checks what the loaded LightJDoc exposes: frame and view
 * attributes, the GDI table of fonts, pens, brushes and images, the DB master, the script server
 * and the atoms. The second test writes the model's first 40 lines to a temp file to see a
 * truncated model refused with PQSerializeException, then asks for a file that does not exist and
 * expects FileNotFoundException.
 */
package com.bralador.pqbos.toplight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bralador.pqandroid.file.FileReader;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqcore.exception.PQSerializeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightJDocTest {
	/**
	 * A relative path, resolved against the working directory, which must be the one holding src.
	 */
	static final File SAMPLE = new File("src/main/assets/Sample.QPM");

	/**
	 * Package-visible so other tests in this package can load the same model.
	 */
	static LightJDoc loadSample() throws Exception {
		return new FileReader().readFile(RuntimeEnvironment.getApplication(), SAMPLE, new EnvironmentInfo());
	}

	@Test
	public void sampleModelLoadsFrameGdiDbMasterScriptAndAtoms() throws Exception {
		LightJDoc doc = loadSample();

		assertEquals("Sample", doc.getFrameAttrib().getName());
		assertEquals(640, doc.getFirstView().getViewAttrib().getFormHeight());
		assertEquals("Arial", doc.getGDIManager().getFont(0).getFont().getName());
		// the GDI table: a pen, a white brush (a uint past int's range) and an image under key 2
		assertEquals(1.0f, doc.getGDIManager().getPen(0).getWidth(), 0);
		// Compared as an int, so getARGB must return the full 32 bits of the stored value, that is
		// -1.
		assertEquals(0xFFFFFFFF, doc.getGDIManager().getBrush(0).getColor().getARGB());
		assertEquals("img\\dot.png", doc.getGDIManager().getImage(2).getImagePath());
		// The image is decoded from its file, giving a 3 by 2 bitmap.
		assertEquals(3, doc.getGDIManager().getImage(2).getImage().getWidth());
		assertEquals(2, doc.getGDIManager().getImage(2).getImage().getHeight());
		assertEquals("dbo.ITEM", doc.getDBMaster().getTableMaster(0).getTableName());
		assertEquals("ITEM_NAME", doc.getDBMaster().getTableMaster(0).getFieldProperVar(0));
		assertNotNull(doc.getDBMaster().getAtSQLManager(0, 0));
		assertTrue(doc.getScriptServer().findFunction("IM202"));
		// The script must initialise after loading.
		assertTrue(doc.initScript());

		// atoms: by var name, in tab order, wired to the document
		assertSame(doc, doc.getAtomByVarName("PRICE").getDocument());
		// PRICE is at index 1 of the tab order, and ITEM_NAME comes after it.
		assertEquals(1, doc.getCurrentAtomIndex(doc.getAtomByVarName("PRICE")));
		assertSame(doc.getAtomByVarName("ITEM_NAME"), doc.getNextOrderAtom(doc.getAtomByVarName("PRICE")));
		assertEquals("NAME", doc.getAtomByVarName("ITEM_NAME").getAttrib().getFieldName());
	}

	@Test
	public void brokenOrMissingModelIsReported() throws Exception {
		List<String> lines = Files.readAllLines(SAMPLE.toPath());
		File cut = File.createTempFile("cut", ".QPM");
		try (FileWriter w = new FileWriter(cut)) {
			// Only the first forty lines are copied, so the model stops partway.
			for (String line : lines.subList(0, 40))
				w.write(line + "\n");
		}
		try {
			new FileReader().readFile(RuntimeEnvironment.getApplication(), cut, new EnvironmentInfo());
			fail("a model cut short must not load");
		} catch (PQSerializeException e) {
			// The message must contain the word ends.
			assertTrue(e.getMessage().contains("ends"));
		}
		try {
			// Appending .none to the temp path names a file that is never created.
			new FileReader().readFile(RuntimeEnvironment.getApplication(), new File(cut.getPath() + ".none"), new EnvironmentInfo());
			fail();
		} catch (FileNotFoundException e) {
			// The exception must carry a non-empty message.
			assertFalse(e.getMessage().isEmpty());
		}
	}
}
