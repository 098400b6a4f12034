// Stand-in for taobe's JChineseConvertor (taobe.tec.jcc; served by no registry). It hands the
// conversion on to opencc4j (com.github.houbb:opencc4j), which is served.
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

/**
 * Traditional/simplified Chinese converter.
 */
public class JChineseConvertor {
    private static JChineseConvertor instance;

    private JChineseConvertor() {
    }

    /**
     * Declares IOException as the original does, whose dictionaries are read on first use.
     */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    /**
     * Only t2s exists; the library also has s2t for simplified to traditional.
     */
    public String t2s(String s) {
        return ZhConverterUtil.toSimple(s);
    }
}
