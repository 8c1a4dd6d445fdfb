package pelbelia;

import Zc.s_2;
import Zc.x_2;

import text.b_2;

/**
 * Delimiter processor for text enclosed in double tildes.
 */
public class TildeDelimiterProcessor implements cd.a_2 {

    @Override
    public int d() {
        return 2;
    }

    @Override
    public char b() {
        return '~';
    }

    @Override
    public int a(b_2 opener, b_2 closer) {
         // Uses exactly two tildes from each side, and none when either run is shorter.
         if (opener.length() >= 2 && closer.length() >= 2) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void c(x_2 opener, x_2 closer, int delimCount) {

        s_2 delim = new Uc.a_2();

        // Move every node between the opener and the closer into the new node.
        s_2 tmp = opener.e();
        while (tmp != null && tmp != closer) {
            // Fetch next first, because moving tmp into delim may change what tmp.e() returns.
            s_2 next = tmp.e();
            delim.b(tmp);
            tmp = next;
        }

        opener.h(delim);
    }

    @Override
    public char e() {
        return '~';
    }

}
