package com.bralador.pqcore.topapp.gdi;

import static org.junit.Assert.*;

import android.app.Application;

import com.bralador.pqcore.library.lightGdi.Color;
import com.bralador.pqcore.library.lightGdi.Font;
import com.bralador.pqcore.topapp.CArchiveX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

// the GDI table needs only the graphics of the host, not the app's start
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDIMgrTest
{
    @Test
    public void tableAnswersFontsPensBrushesAndImagesByKey() throws Exception
    {
        ByteArrayOutputStream objPng = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", objPng);
        String strText = "1\n1\n"
                + "2\n"                                          // fonts
                + "0\nGulim\n0\n10\n4278190080\n"
                + "5\nArial\n3\n14\n4294901760\n"
                + "1\n2\n4278255360\n1.5\n1\n"                   // one pen, key 2
                + "1\n0\n4278190335\n"                           // one brush, key 0
                + "1\n3\nimg\\\\logo.png\n" + Base64.getEncoder().encodeToString(objPng.toByteArray()) + "\n";

        GDIMgr objGDI = new GDIMgr();
        objGDI.serialize(new CArchiveX(new ByteArrayInputStream(strText.getBytes(StandardCharsets.UTF_8))));

        ObjectFont objFont = objGDI.getFont(5);
        assertEquals("Arial", objFont.getFont().getName());
        assertTrue(objFont.getFont().isBold());
        assertEquals(14, objFont.getFont().getSize());
        assertEquals(0xFFFF0000, objFont.getColor().getRGB());
        assertFalse(objGDI.getFont(0).getFont().isBold());
        assertNull(objGDI.getFont(1));

        assertEquals(0xFF00FF00, objGDI.getPen(2).getColor().getARGB());
        assertEquals(1.5f, objGDI.getPen(2).getWidth(), 0);
        assertEquals(1, objGDI.getPen(2).getDashStyle());
        assertEquals(255, objGDI.getBrush(0).getColor().getBlue());

        ObjectImage objImage = objGDI.getImage(3);
        assertEquals("img\\logo.png", objImage.getImagePath());
        assertEquals(3, objImage.getImage().getWidth());
        assertEquals(2, objImage.getImage().getHeight());
    }

    @Test
    public void fontKeyFoundOrAdded()
    {
        GDIMgr objGDI = new GDIMgr();
        int nKey = objGDI.getKeyFromGDIObj(new ObjectFont(new Font("Arial", 1, 12), new Color(0x112233)), 0);
        assertEquals(nKey, objGDI.getKeyFromGDIObj(new ObjectFont(new Font("Arial", 1, 12), new Color(0x112233)), 0));
        int nOther = objGDI.getKeyFromGDIObj(new ObjectFont(new Font("Arial", 1, 12), new Color(0x112234)), 0);
        assertNotEquals(nKey, nOther);
        assertEquals(2, objGDI.getGDIFontMap().size());
    }
}
