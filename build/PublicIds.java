// Build step: pins the ids that R.java gives to the resources that exist under res/.
// Writes ids.xml (every R.id name) and public.xml (every resource of R.java that res/ defines).
// Usage: java build/PublicIds.java R.java resDir outValuesDir
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs two passes: res/ fills the defined map, then R.java is read line by line and each int field
 * that res/ defines is written out. The args must be R.java, the res directory and the output
 * directory, in that order.
 */
public class PublicIds {
    public static void main(String[] args) throws Exception {
        // Keys use R.java spelling, with dots turned into underscores, while values keep the real
        // name. For example, a style Theme.App is stored as style/Theme_App -> Theme.App.
        Map<String, String> defined = new HashMap<>(); // "type/rname" -> real name
        File res = new File(args[1]);
        Pattern value = Pattern.compile("<(string|color|dimen|style|attr|drawable|integer|bool|string-array|integer-array|array|item type=\"(\\w+)\")\\s[^>]*?name=\"([\\w.]+)\"");
        File[] dirs = res.listFiles();
        // A missing res directory gives no dirs, so nothing counts as defined and public.xml lists
        // only R.id fields.
        for (File dir : dirs == null ? new File[0] : dirs) {
            // Qualifiers are cut off, so values-v21 counts as values and drawable-hdpi as
            // drawable.
            String type = dir.getName().split("-")[0];
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (type.equals("values")) {
                    Matcher m = value.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    while (m.find()) {
                        String t = m.group(2) != null ? m.group(2) : m.group(1);
                        // An item's type attribute wins over the tag name, and string-array,
                        // integer-array and array all become array.
                        if (t.endsWith("array")) t = "array";
                        defined.put(t + "/" + m.group(3).replace('.', '_'), m.group(3));
                    }
                } else {
                    // Drops everything from the first dot, so icon.9.png gives icon.
                    String name = f.getName().replaceAll("\\..*$", "");
                    defined.put(type + "/" + name, name);
                }
            }
        }
        StringBuilder ids = new StringBuilder("<resources>\n");
        StringBuilder pub = new StringBuilder("<resources>\n");
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (0x[0-9a-fA-F]+);");
        for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher m = field.matcher(line);
            // The field pattern only matches int constants, and styleable fields are skipped.
            if (!m.find() || "styleable".equals(type)) continue;
            String name = defined.get(type + "/" + m.group(1));
            // An id that res/ does not define is declared in ids.xml and then published under its
            // own field name.
            if ("id".equals(type) && name == null) {
                ids.append("  <item type=\"id\" name=\"").append(m.group(1)).append("\"/>\n");
                name = m.group(1);
            }
            if (name != null) {
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"").append(m.group(2)).append("\"/>\n");
            }
        }
        File out = new File(args[2]);
        out.mkdirs();
        Files.write(new File(out, "ids.xml").toPath(), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(out, "public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
    }
}
