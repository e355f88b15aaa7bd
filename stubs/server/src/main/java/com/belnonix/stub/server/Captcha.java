// The stand-in REST server for the Belnonix app, written from what the app sends and reads.
// This file: captchas for GET/POST user/register (text kept server-side, image rendered as PNG).
package com.belnonix.stub.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

final class Captcha {

    /** Letters and digits that cannot be mistaken for one another (no 0/O, 1/I/L). */
    private static final String ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Captcha session id to its text; image token to captcha session id. Shared by all servers. */
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();
    private static final Map<String, String> IMAGES = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Captcha() {
    }

    /**
     * A new captcha: {session id, image path}. The text is random (5 characters) unless the system
     * property stub.captcha fixes it for scripted runs.
     */
    static String[] create() {
        String sid = token(26), image = token(16);
        String fixed = System.getProperty("stub.captcha");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) text.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        TEXTS.put(sid, fixed != null && !fixed.isBlank() ? fixed.trim() : text.toString());
        IMAGES.put(image, sid);
        return new String[] {sid, "/captcha/" + image + ".png"};
    }

    static String text(String sid) {
        return sid == null ? null : TEXTS.get(sid);
    }

    /** Ends a captcha session once a registration has used it. */
    static void remove(String sid) {
        TEXTS.remove(sid);
        IMAGES.values().removeIf(sid::equals);
    }

    /** The PNG of a captcha image token, or null when unknown. */
    static byte[] png(String image) throws IOException {
        String text = text(IMAGES.get(image));
        if (text == null) return null;
        BufferedImage img = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(0xF4F1E8));
        g.fillRect(0, 0, 200, 60);
        g.setColor(new Color(0xB0B8C8));
        g.setStroke(new BasicStroke(2));
        for (int i = 0; i < 4; i++) g.drawLine(RANDOM.nextInt(200), RANDOM.nextInt(60), RANDOM.nextInt(200), RANDOM.nextInt(60));
        g.setColor(new Color(0x202A44));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 34));
        int width = g.getFontMetrics().stringWidth(text);
        g.drawString(text, Math.max(4, (200 - width) / 2), 42);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A random hex token (also used for login sessions). */
    static String token(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(Integer.toHexString(RANDOM.nextInt(16)));
        return b.toString();
    }
}
