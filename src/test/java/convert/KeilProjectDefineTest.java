/*
 * Tests KeilProjectDefine lookups: a known chip type gives its template zip name, both directly
 * and through the map, as well as its description, while unknown types give null for the template
 * and an empty string for the description.
 */
package convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class KeilProjectDefineTest {

	@Test
	public void namesTheTemplateAndDescriptionOfAKnownTypeOnly() {
		assertEquals("CH32V103.zip", KeilProjectDefine.getKeilTemplateName("CH32V103"));
		assertEquals("CH32V103.zip", KeilProjectDefine.getMap().get("CH32V103"));
		assertEquals("CH32V103 chip description", KeilProjectDefine.getChipDescrption("CH32V103"));
		assertNull(KeilProjectDefine.getKeilTemplateName("CH32V999"));
		// A null type gives null, not an exception.
		assertNull(KeilProjectDefine.getKeilTemplateName(null));
		assertEquals("", KeilProjectDefine.getChipDescrption("CH32V999"));
	}
}
