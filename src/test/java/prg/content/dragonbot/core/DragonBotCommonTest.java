/*
 * Checks that visemeMapping entries 6, 21 and 26 all map to the same "M_B_P" viseme.
 */
package prg.content.dragonbot.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DragonBotCommonTest {
	@Test
	public void bMAndPCloseTheLipsAlike() {
		assertEquals("M_B_P", DragonBotCommon.visemeMapping.get(6));
		assertEquals("M_B_P", DragonBotCommon.visemeMapping.get(21));
		assertEquals("M_B_P", DragonBotCommon.visemeMapping.get(26));
	}
}
