package net.garvavex.spider;

import java.util.HashMap;
import java.util.Map;

/**
 * A position in Spider's save format: the given piles ("stack_0=current,card,..."), every other
 * pile empty, and the rest of the 104 cards face down on stack 9.
 */
public final class SavedGame {

	private SavedGame() {
	}

	public static Map<String, String> of(String... entries) {
		Map<String, String> strings = new HashMap<String, String>();
		for (int i = 0; i < 10; i++) {
			strings.put("stack_" + i, "0");
			// Empty reserves and foundations are "-1", while an empty stack is "0".
			strings.put("reserve_" + i, "-1");
			strings.put("foundation_" + i, "-1");
		}
		int count = 0;
		for (String entry : entries) {
			String[] pair = entry.split("=");
			strings.put(pair[0], pair[1]);
			// Counts the cards after the leading field: "1,225,246,245" gives 3.
			count += pair[1].split(",").length - 1;
		}
		// Stack 9 takes the rest, all face down: entries holding 3 and 1 cards leave "100"
		// followed by 100 filler cards.
		StringBuilder stack9 = new StringBuilder().append(104 - count);
		for (int i = count; i < 104; i++) {
			stack9.append(",242");
		}
		strings.put("stack_9", stack9.toString());
		return strings;
	}
}
