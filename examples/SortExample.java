/*
 * Lays a sort record with its two key fields, a status field and an output field over one byte
 * array. It then releases four records, sorts them, and prints each one returned until the end is
 * signalled.
 */
import com.veltera.io.AtEndException;
import com.veltera.io.CobolSort;
import com.veltera.rts.Factory;
import com.veltera.types.PicX;

/**
 * Sorts a few records with CobolSort, by city ascending then name descending, and prints them.
 */
public class SortExample {
	public static void main(String[] args) {
		byte[] memory = new byte[32];
		PicX record = Factory.getVarAlphanum(memory, 0, 14, false, null, null, null, "SORT-REC", false, false);
		PicX city = Factory.getVarAlphanum(record, 0, 6, false, null, null, null, "SORT-CITY", false, false);
		PicX name = Factory.getVarAlphanum(record, 6, 8, false, null, null, null, "SORT-NAME", false, false);
		PicX status = Factory.getVarAlphanum(memory, 14, 2, false, null, null, null, "SORT-STATUS", false, false);
		PicX into = Factory.getVarAlphanum(memory, 16, 14, false, null, null, null, "OUT-REC", false, false);

		CobolSort sort = new CobolSort("SORTFILE", null, record, 14, status);
		// Gives BERN Keller, LIMA Diaz, OSLO Berg, OSLO Aas: the two OSLO records are ordered by
		// name, descending.
		sort.keyAdd(city, false).keyAdd(name, true);
		for (String r : new String[] {"OSLO  Berg    ", "LIMA  Diaz    ", "OSLO  Aas     ", "BERN  Keller  "}) {
			// City and name overlay the record, so setting it fills both keys before the release.
			record.set(r);
			sort.releaseSort();
		}
		sort.sort();
		while (true) {
			try {
				sort.returnSort(into);
			} catch (AtEndException atEnd) {
				System.out.println("status " + status);
				break;
			}
			System.out.println(into);
		}
	}
}
