import mitarex.rtg.CtreeConstant;
import mitarex.rtg.CtreeEnv;
import mitarex.rtg.CtreeFile;
import mitarex.rtg.CtreeStatus;

import java.io.File;

/**
 * Creates an indexed file keyed on its first 4 bytes, writes a few records, reads one by key,
 * starts at a key and reads on with next, and reads a key that is not there.
 */
public class IsamExample {
	public static void main(String[] args) throws Exception {
		String name = new File(System.getProperty("java.io.tmpdir"), "isam-example.dat").getPath();
		CtreeEnv env = new CtreeEnv();
		CtreeStatus status = new CtreeStatus();
		CtreeFile file = env.open(name, CtreeConstant.Foutput, 12, new int[] {0}, new int[] {4},
				new boolean[] {false}, status);
		for (String r : new String[] {"0300Cherry  ", "0100Apple   ", "0200Banana  ", "0400Damson  "})
			file.write(r.getBytes("US-ASCII"), 0, 12, (short) 1, status);

		byte[] rec = "0200".getBytes("US-ASCII");
		rec = java.util.Arrays.copyOf(rec, 12);
		file.read(rec, 0, 0, (short) 1, status);
		System.out.println("read 0200: " + new String(rec, "US-ASCII"));

		System.arraycopy("0150".getBytes("US-ASCII"), 0, rec, 0, 4);
		file.start(rec, 0, 0, 4, CtreeConstant.F_NOT_LESS, status);
		while (file.next(rec, 0, (short) 1, status) > 0)
			System.out.println("next: " + new String(rec, "US-ASCII"));

		System.arraycopy("0999".getBytes("US-ASCII"), 0, rec, 0, 4);
		file.read(rec, 0, 0, (short) 1, status);
		System.out.println("read 0999: error " + status.get_errno());
		file.close(status);
	}
}
