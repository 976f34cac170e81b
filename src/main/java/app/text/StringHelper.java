/*
 * Static helpers that build strings. One starts a StringBuilder from a base string. The others
 * join text with an XML parser's position description, a fragment's string form, or a
 * RecyclerView's string form, and return the result.
 */
package app.text;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {

public  static StringBuilder startText(String base) {

    return new StringBuilder().append(base);
}

public  static String appendPositionDescription(XmlPullParser parser, StringBuilder str, String base) {
    return str
        .append(parser.getPositionDescription())
        .append(base).toString();

}


public  static String concatThree(String base, Fragment sub, String end) {
    return base + sub + end;
}



public static String appendViewDescription(RecyclerView recyclerView, StringBuilder sb) {
    sb.append(recyclerView.toString());
    return sb.toString();
}
}
