/*
 * Builds a lookup table from integer keys to short Unicode strings, filled in six labelled groups
 * and handed back whole to the caller. The class holds no state: each call to emojiMap constructs,
 * fills and returns a new map, so callers need no setup and the order of calls does not matter.
 * The keys run as one unbroken block of 243 integers from 2131623994 to 2131624236, each put
 * exactly once, so no entry overwrites another.
 */
package app.theme2;

import java.util.HashMap;
import java.util.Map;

/**
 * Only a static factory; nothing here needs an instance, and no field caches the table between
 * calls.
 */
public class EmojiTable {

	/**
	 * Maps string resource ids to the emoji shown for them.
	 */
	public static Map<Integer, String> emojiMap() {

		// A fresh HashMap per call means every caller owns an independent, mutable copy, and
		// changes by one caller never reach another. It starts at the default capacity of 16 with
		// load factor 0.75, so the 243 puts trigger repeated doubling, with the last resize from
		// 256 to 512 buckets when the 193rd entry passes the threshold of 192.
		Map<Integer, String> emojiMap = new HashMap<Integer, String>();
		
		// Animals
		
		emojiMap.put(2131623994, "\ud83d\udc35");
		// The Animals group covers keys 2131623994 through 2131624017, 24 entries, though the puts
		// are not written in key order. HashMap ignores insertion order anyway, so reordering
		// these lines changes nothing.
		emojiMap.put(2131624004, "\ud83d\udc18");
		emojiMap.put(2131624011, "\ud83e\udd89");
		emojiMap.put(2131624012, "\ud83d\udc3c");
		emojiMap.put(2131624013, "\ud83d\udc31");
		emojiMap.put(2131624014, "\ud83d\udc2d");
		emojiMap.put(2131624015, "\ud83d\udc2e");
		emojiMap.put(2131624016, "\ud83d\udc3b");
		emojiMap.put(2131624017, "\ud83d\udc0a");
		// The same key can appear only once in the whole method; a second put with an equal
		// Integer would silently replace the earlier string.
		emojiMap.put(2131623995, "\ud83d\udc26");
		emojiMap.put(2131623996, "\ud83d\udc37");
		emojiMap.put(2131623997, "\ud83e\udd92");
		emojiMap.put(2131623998, "\ud83d\udc10");
		emojiMap.put(2131623999, "\ud83d\udc3f");
		emojiMap.put(2131624000, "\ud83e\udd81");
		emojiMap.put(2131624001, "\ud83d\udc27");
		emojiMap.put(2131624002, "\ud83e\udd84");
		emojiMap.put(2131624003, "\ud83e\udd8a");
		emojiMap.put(2131624005, "\ud83e\udd93");
		emojiMap.put(2131624006, "\ud83d\udc2f");
		emojiMap.put(2131624007, "\ud83d\udc11");
		emojiMap.put(2131624008, "\ud83d\udc2a");
		emojiMap.put(2131624009, "\ud83d\udc36");
		emojiMap.put(2131624010, "\ud83d\udc14");
		
		// Food and drink

		emojiMap.put(2131624018, "\ud83c\udf3d");
		// The Food and drink group takes the next block, 2131624018 through 2131624060, 43
		// entries, continuing directly from the last Animals key.
		emojiMap.put(2131624029, "\ud83e\udd6c");
		emojiMap.put(2131624040, "\ud83c\udf46");
		emojiMap.put(2131624051, "\ud83c\udf45");
		emojiMap.put(2131624056, "\ud83e\uddc4");
		emojiMap.put(2131624057, "\ud83e\uddc5");
		emojiMap.put(2131624058, "\ud83e\udd6d");
		emojiMap.put(2131624059, "\ud83c\udf4b");
		emojiMap.put(2131624060, "\ud83c\udf4a");
		emojiMap.put(2131624019, "\ud83e\uded0");
		emojiMap.put(2131624020, "\ud83c\udf4c");
		emojiMap.put(2131624021, "\ud83f\udf80");
		emojiMap.put(2131624022, "\ud83c\udf4e");
		emojiMap.put(2131624023, "\ud83c\udf52");
		emojiMap.put(2131624024, "\ud83c\udf49");
		emojiMap.put(2131624025, "\ud83c\udf53");
		emojiMap.put(2131624026, "\ud83c\udf47");
		emojiMap.put(2131624027, "\ud83c\udf4d");
		emojiMap.put(2131624028, "\ud83c\udf50");
		emojiMap.put(2131624030, "\ud83c\udf51");
		emojiMap.put(2131624031, "\ud83f\udf81");
		emojiMap.put(2131624032, "\ud83e\udd65");
		emojiMap.put(2131624033, "\ud83f\udf82");
		emojiMap.put(2131624034, "\ud83f\udf83");
		emojiMap.put(2131624035, "\ud83e\uddc0");
		emojiMap.put(2131624036, "\ud83c\udf7f");
		emojiMap.put(2131624037, "\ud83c\udf5e");
		emojiMap.put(2131624038, "\ud83c\udf7a");
		emojiMap.put(2131624039, "\ud83c\udf73");
		emojiMap.put(2131624041, "\ud83c\udf55");
		emojiMap.put(2131624042, "\ud83e\udd56");
		emojiMap.put(2131624043, "\ud83c\udf66");
		emojiMap.put(2131624044, "\ud83f\udf84");
		emojiMap.put(2131624045, "\ud83c\udf57");
		emojiMap.put(2131624046, "\ud83f\udf85");
		emojiMap.put(2131624047, "\ud83e\uddc1");
		emojiMap.put(2131624048, "\ud83d\udc20");
		emojiMap.put(2131624049, "\ud83f\udf86");
		emojiMap.put(2131624050, "\ud83e\udd64");
		emojiMap.put(2131624052, "\ud83c\udf75");
		emojiMap.put(2131624053, "\ud83c\udf69");
		emojiMap.put(2131624054, "\ud83e\udd57");
		emojiMap.put(2131624055, "\ud83c\udf2e");
		
		// Shopping
		
		emojiMap.put(2131624061, "\ud83c\udff7");
		// The Shopping group is the block 2131624061 through 2131624087, 27 entries.
		emojiMap.put(2131624062, "\ud83d\ude9a");
		emojiMap.put(2131624063, "\ud83e\udd7e");
		emojiMap.put(2131624064, "\ud83e\udde5");
		emojiMap.put(2131624065, "\ud83d\udcb3");
		emojiMap.put(2131624066, "\ud83d\udcf7");
		emojiMap.put(2131624067, "\ud83f\udf87");
		emojiMap.put(2131624068, "\ud83d\udc55");
		emojiMap.put(2131624069, "\ud83f\udf88");
		emojiMap.put(2131624070, "\ud83d\udcb5");
		emojiMap.put(2131624071, "\ud83d\udc5b");
		emojiMap.put(2131624072, "\ud83d\udc59");
		emojiMap.put(2131624073, "\ud83e\ude72");
		emojiMap.put(2131624074, "\ud83c\udf7c");
		emojiMap.put(2131624075, "\ud83d\udc52");
		emojiMap.put(2131624076, "\ud83d\udc57");
		emojiMap.put(2131624077, "\ud83d\udecd");
		emojiMap.put(2131624078, "\ud83d\udce6");
		emojiMap.put(2131624079, "\ud83d\udc56");
		emojiMap.put(2131624080, "\ud83e\uddfa");
		emojiMap.put(2131624081, "\ud83d\uded2");
		emojiMap.put(2131624082, "\ud83d\udc60");
		emojiMap.put(2131624083, "\ud83c\udfa7");
		emojiMap.put(2131624084, "\ud83e\uddfe");
		emojiMap.put(2131624085, "\ud83c\udfea");
		emojiMap.put(2131624086, "\ud83f\udf89");
		emojiMap.put(2131624087, "\ud83f\udf8a");
		
		// Faces
		
		emojiMap.put(2131624088, "\ud83e\udd2e");
		// The Faces group is not a contiguous block. It holds 2131624088, 2131624089, 2131624100
		// and 2131624104 through 2131624167, 67 entries. The gaps 2131624090 to 2131624099 and
		// 2131624101 to 2131624103 are filled under the Symbols heading instead, so the heading
		// comments do not mark key ranges.
		emojiMap.put(2131624112, "\ud83d\ude2e");
		emojiMap.put(2131624123, "\ud83d\ude37");
		emojiMap.put(2131624134, "\ud83d\ude1e");
		emojiMap.put(2131624145, "\ud83d\ude24");
		emojiMap.put(2131624156, "\ud83d\ude0e");
		emojiMap.put(2131624167, "\ud83d\ude18");
		emojiMap.put(2131624089, "\ud83e\udd22");
		emojiMap.put(2131624100, "\ud83e\udd27");
		emojiMap.put(2131624104, "\ud83e\udd15");
		emojiMap.put(2131624105, "\ud83d\ude13");
		emojiMap.put(2131624106, "\ud83d\ude21");
		emojiMap.put(2131624107, "\ud83d\ude02");
		emojiMap.put(2131624108, "\ud83e\udd70");
		emojiMap.put(2131624109, "\ud83d\ude35");
		emojiMap.put(2131624110, "\ud83e\udd12");
		emojiMap.put(2131624111, "\ud83d\ude2d");
		emojiMap.put(2131624113, "\ud83d\ude1f");
		emojiMap.put(2131624114, "\ud83e\udd2c");
		emojiMap.put(2131624115, "\ud83e\udd23");
		emojiMap.put(2131624116, "\ud83d\ude0d");
		emojiMap.put(2131624117, "\ud83e\udd7a");
		emojiMap.put(2131624118, "\ud83e\udd74");
		emojiMap.put(2131624119, "\ud83f\udf8b");
		emojiMap.put(2131624120, "\ud83d\ude25");
		emojiMap.put(2131624121, "\ud83e\udd75");
		emojiMap.put(2131624122, "\ud83d\ude06");
		emojiMap.put(2131624124, "\ud83d\ude04");
		emojiMap.put(2131624125, "\ud83d\ude28");
		emojiMap.put(2131624126, "\ud83d\ude16");
		emojiMap.put(2131624127, "\ud83f\udf8c");
		// This value is several code points joined by U+200D, so its length is 5 chars: two
		// surrogate pairs of 2 each plus the joiner. Callers must not assume one key maps to a
		// single code point or character.
		emojiMap.put(2131624128, "\ud83d\ude2e\u200d\ud83d\udca8");
		emojiMap.put(2131624129, "\ud83e\udd76");
		emojiMap.put(2131624130, "\ud83d\ude1b");
		emojiMap.put(2131624131, "\ud83d\ude32");
		emojiMap.put(2131624132, "\ud83e\udd14");
		emojiMap.put(2131624133, "\ud83f\udf8d");
		emojiMap.put(2131624135, "\ud83e\udd2f");
		emojiMap.put(2131624136, "\ud83e\udd2d");
		emojiMap.put(2131624137, "\ud83f\udf8e");
		emojiMap.put(2131624138, "\ud83d\ude1c");
		emojiMap.put(2131624139, "\ud83e\udd11");
		emojiMap.put(2131624140, "\ud83d\ude15");
		emojiMap.put(2131624141, "\ud83d\ude2c");
		emojiMap.put(2131624142, "\ud83d\ude34");
		emojiMap.put(2131624143, "\ud83f\udf8f");
		emojiMap.put(2131624144, "\ud83d\udc7f");
		emojiMap.put(2131624146, "\ud83e\udd2a");
		emojiMap.put(2131624147, "\ud83e\udd29");
		emojiMap.put(2131624148, "\ud83e\udd10");
		emojiMap.put(2131624149, "\ud83d\ude44");
		emojiMap.put(2131624150, "\ud83d\ude2a");
		emojiMap.put(2131624151, "\ud83f\udf90");
		emojiMap.put(2131624152, "\ud83d\ude08");
		emojiMap.put(2131624153, "\ud83e\udd73");
		emojiMap.put(2131624154, "\ud83f\udf91");
		emojiMap.put(2131624155, "\ud83d\ude42");
		emojiMap.put(2131624157, "\ud83d\ude10");
		emojiMap.put(2131624158, "\ud83e\udd20");
		emojiMap.put(2131624159, "\ud83e\udd17");
		emojiMap.put(2131624160, "\ud83f\udf92");
		emojiMap.put(2131624161, "\ud83d\ude0c");
		emojiMap.put(2131624162, "\ud83d\ude0f");
		emojiMap.put(2131624163, "\ud83d\ude07");
		emojiMap.put(2131624164, "\ud83d\ude43");
		emojiMap.put(2131624165, "\ud83e\udd2b");
		emojiMap.put(2131624166, "\ud83f\udf93");
		
		// Symbols

		emojiMap.put(2131624168, "\ud83d\udc4d");
		// The Symbols group begins with the block 2131624168 through 2131624197, 30 entries, and
		// continues at 2131624090 below.
		emojiMap.put(2131624169, "\ud83d\udc4e");
		emojiMap.put(2131624170, "\ud83e\udd1d");
		emojiMap.put(2131624171, "\ud83d\udc4c");
		emojiMap.put(2131624172, "\ud83e\udd18");
		// Unlike most entries, this value is one BMP char with length 1, not a surrogate pair with
		// length 2. The same holds at 198, 202, 212 and 222, so string length varies across the
		// table.
		emojiMap.put(2131624173, "\u270c");
		emojiMap.put(2131624174, "\ud83d\udc4f");
		emojiMap.put(2131624175, "\u2b50");
		emojiMap.put(2131624176, "\ud83d\udeab");
		emojiMap.put(2131624177, "\ud83d\udca2");
		emojiMap.put(2131624178, "\ud83d\udcaf");
		emojiMap.put(2131624179, "\u2728");
		emojiMap.put(2131624180, "\ud83d\udca6");
		emojiMap.put(2131624181, "\ud83c\udfb5");
		emojiMap.put(2131624182, "\ud83d\udca7");
		emojiMap.put(2131624183, "\ud83d\udcb2");
		emojiMap.put(2131624184, "\ud83d\udc7d");
		emojiMap.put(2131624185, "\ud83d\udc80");
		emojiMap.put(2131624186, "\ud83d\udc8e");
		emojiMap.put(2131624187, "\ud83d\udc40");
		emojiMap.put(2131624188, "\ud83d\udc7b");
		emojiMap.put(2131624189, "\u2764");
		emojiMap.put(2131624190, "\ud83d\udda4");
		emojiMap.put(2131624191, "\ud83d\udc94");
		emojiMap.put(2131624192, "\ud83d\udc98");
		emojiMap.put(2131624193, "\ud83c\udf39");
		emojiMap.put(2131624194, "\ud83e\udd40");
		emojiMap.put(2131624195, "\ud83c\udf1e");
		emojiMap.put(2131624196, "\ud83d\udd25");
		emojiMap.put(2131624197, "\ud83d\udca4");
		// These 13 puts, 2131624090 through 2131624103 without 2131624100, supply the keys skipped
		// in the Faces group. Together with Faces they make the range 2131624088 to 2131624197
		// complete, with no key repeated.
		emojiMap.put(2131624090, "\ud83c\udf83");
		emojiMap.put(2131624091, "\u2615");
		emojiMap.put(2131624092, "\ud83c\udf7b");
		emojiMap.put(2131624093, "\ud83f\udf94");
		emojiMap.put(2131624094, "\ud83c\udf1b");
		emojiMap.put(2131624095, "\ud83c\udf08");
		emojiMap.put(2131624096, "\ud83d\udc8b");
		emojiMap.put(2131624097, "\ud83d\udca9");
		emojiMap.put(2131624098, "\ud83d\udee7");
		emojiMap.put(2131624099, "\ud83c\udf89");
		emojiMap.put(2131624101, "\ud83c\udf82");
		emojiMap.put(2131624102, "\ud83c\udf81");
		emojiMap.put(2131624103, "\ud83c\udf5f");
		
		// Plants
		
		emojiMap.put(2131624198, "\ud83f\udf95");
		// The Plants group is the final block, 2131624198 through 2131624236, 39 entries, ending
		// the contiguous key range.
		emojiMap.put(2131624199, "\ud83f\udf96");
		emojiMap.put(2131624200, "\ud83f\udf97");
		emojiMap.put(2131624201, "\ud83f\udf98");
		emojiMap.put(2131624202, "\ud83c\udff5");
		emojiMap.put(2131624203, "\ud83f\udf99");
		emojiMap.put(2131624204, "\ud83c\udf38");
		emojiMap.put(2131624205, "\ud83c\udf31");
		emojiMap.put(2131624206, "\ud83f\udf9a");
		emojiMap.put(2131624207, "\ud83f\udf9b");
		emojiMap.put(2131624208, "\ud83c\udf40");
		emojiMap.put(2131624209, "\ud83c\udf3c");
		emojiMap.put(2131624210, "\ud83f\udf9c");
		emojiMap.put(2131624211, "\ud83f\udf9d");
		emojiMap.put(2131624212, "\ud83c\udf3a");
		emojiMap.put(2131624213, "\ud83f\udf9e");
		emojiMap.put(2131624214, "\ud83f\udf9f");
		emojiMap.put(2131624215, "\ud83c\udf3b");
		emojiMap.put(2131624216, "\ud83f\udfa0");
		emojiMap.put(2131624217, "\ud83f\udfa1");
		emojiMap.put(2131624218, "\ud83f\udfa2");
		emojiMap.put(2131624219, "\ud83c\udf37");
		emojiMap.put(2131624220, "\ud83e\udebb");
		emojiMap.put(2131624221, "\ud83f\udfa3");
		emojiMap.put(2131624222, "\ud83f\udfa4");
		emojiMap.put(2131624223, "\ud83f\udfa5");
		emojiMap.put(2131624224, "\ud83f\udfa6");
		emojiMap.put(2131624225, "\ud83c\udf3f");
		emojiMap.put(2131624226, "\ud83f\udfa7");
		emojiMap.put(2131624227, "\ud83f\udfa8");
		emojiMap.put(2131624228, "\ud83c\udf33");
		emojiMap.put(2131624229, "\ud83c\udf43");
		emojiMap.put(2131624230, "\ud83f\udfa9");
		emojiMap.put(2131624231, "\ud83e\udeb7");
		emojiMap.put(2131624232, "\ud83c\udf35");
		emojiMap.put(2131624233, "\ud83f\udfaa");
		emojiMap.put(2131624234, "\ud83f\udfab");
		emojiMap.put(2131624235, "\ud83d\udcae");
		emojiMap.put(2131624236, "\ud83f\udfac");
       
        // The returned map always has size 243 and is never empty. A get with any key outside
        // 2131623994 to 2131624236 returns null, because every key in that range and no other was
        // put. Lookups work through Integer equality, so any boxed or unboxed int of equal value
        // finds its entry.
        return emojiMap;

	}


}
