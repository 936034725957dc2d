/*
 * Compares every constant in the aapt-generated R.java under target/aapt-r with the same field in
 * the app's R classes, so a resource id drifting from public.xml fails the build.
 */
package com.ixrelia.fytmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The hand-kept R.java gives every resource the id that aapt assigns from res/values/public.xml. */
public class RIdsMatchAaptTest {
	@Test
	public void everyAaptIdEqualsTheHandKeptOne() throws Exception {
		String aapt = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), StandardCharsets.UTF_8);
		// Captures each nested class name and its body, up to a line with four spaces and a
		// closing brace.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aapt);
		Pattern field = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-f]+);");
		int checked = 0;
		while (type.find()) {
			// styleable entries are arrays and attribute indexes, so only one known entry is
			// checked, after the loop.
			if (type.group(1).equals("styleable"))
				continue;
			Class<?> handKept = Class.forName("com.ixrelia.fytmobile.R$" + type.group(1));
			Matcher f = field.matcher(type.group(2));
			while (f.find()) {
				// Parsing as long and casting keeps any id above Integer.MAX_VALUE from failing
				// parseInt.
				assertEquals(type.group(1) + "." + f.group(1), (int) Long.parseLong(f.group(2).substring(2), 16),
						handKept.getField(f.group(1)).getInt(null));
				checked++;
			}
		}
		// Guards against a regex that matches nothing, which would otherwise pass with no checks.
		assertTrue(checked > 400);
		assertEquals(0x0101004c, R.styleable.ImageGallery[0]);
	}
}
