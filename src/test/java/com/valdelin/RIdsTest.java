/*
 * Reads each id in the R.java that aapt produced for the packaged resources and compares it with
 * the same field of the compiled R classes. It then checks that the packaged resources map the id
 * back to the field's name, and reports every mismatch together.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The ids that aapt gave the packaged resources are the ones of the committed R.java, and the
 * packaged apk resolves each of them back to its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RIdsTest {

	@Test
	public void packagedIdsMatchCommittedR() throws Exception {
		String aaptR = new String(Files.readAllBytes(Paths.get("target/r-check/com/valdelin/R.java")), "UTF-8");
		Resources res = RuntimeEnvironment.getApplication().getResources();
		List<String> wrong = new ArrayList<String>();
		// Captures each nested class and its body, ending at a closing brace indented four spaces.
		// styleable is skipped because it holds attribute indices and arrays rather than resource
		// ids.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aaptR);
		int checked = 0;
		while (type.find()) {
			if (type.group(1).equals("styleable"))
				continue;
			Class<?> committed = Class.forName("com.valdelin.R$" + type.group(1));
			Matcher field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				// The hex value is parsed as a long and narrowed to an int, e.g. 0x7f0a0001 gives
				// 2131361793.
				int apk = (int) Long.parseLong(field.group(2).substring(2), 16);
				Field f = committed.getField(field.group(1));
				// A field named a_b also passes when the entry is named a.b, since R field names
				// replace dots with underscores.
				if (f.getInt(null) != apk)
					wrong.add(type.group(1) + "." + field.group(1) + " apk=" + field.group(2)
							+ " R=0x" + Integer.toHexString(f.getInt(null)));
				else if (!res.getResourceEntryName(apk).equals(field.group(1).replace('_', '.'))
						&& !res.getResourceEntryName(apk).equals(field.group(1)))
					wrong.add(type.group(1) + "." + field.group(1) + " resolves to " + res.getResourceEntryName(apk));
				checked++;
			}
		}
		// Guards against the patterns matching nothing, which would leave the list empty and let
		// the test pass.
		assertTrue("no ids checked", checked > 0);
		assertEquals("", String.join("\n", wrong));
	}
}
