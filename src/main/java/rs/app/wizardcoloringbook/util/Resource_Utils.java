/*
 * Holds two collections of remote image URL strings as public static lists, so any code in the
 * program can read them by index or iterate them without creating an instance. Both lists are
 * built once, when the class is first loaded. The fields are neither final nor unmodifiable, so
 * they act as shared mutable state that any caller can change or replace.
 */
package rs.app.wizardcoloringbook.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Resource_Utils {

    /**
     * Copying the Arrays.asList view into a new ArrayList makes the list resizable, so add and
     * remove work instead of throwing UnsupportedOperationException. It starts with 37 entries in
     * the order written here, so an index into it stays stable until someone modifies the list.
     */
    public static List<String> links = new ArrayList<>(Arrays.asList(
            "https://i.ibb.co/QdrRTbQ/th.jpg",
            "https://i.ibb.co/FDNyZpJ/Dueip-Kg-X4-AAZTHE.jpg",
            "https://i.ibb.co/6XTwtt2/il-570x-N-1117588026-5sqv.jpg",
            "https://i.ibb.co/d66Ktgn/266a441d-f3fd-458a-884d-dbdf592005f0.png",
            "https://i.ibb.co/2hXkyLt/tumblr-opa886jh-Wi1w19yono2-1280.png",
            "https://i.ibb.co/tzqWZHk/b9f9e4b4a515fc3975fe37aee57f2b22.jpg",
            "https://i.ibb.co/ZJk0RqK/d90hmaf-4f89d8a2-2036-4e3f-8312-f343ce665968.jpg",
            "https://i.ibb.co/hsgg0GH/digital-drawing-004.png",
            "https://i.ibb.co/Jz7yMmR/th2.jpg",
            "https://i.ibb.co/ggF7fKp/bts.png",
            "https://i.ibb.co/34C7ZkP/bts-drawing-logo-2.jpg",
            "https://i.ibb.co/1sZNFmd/0cf4640c10c66215832ed128d89195f0.png",
            "https://i.ibb.co/c8f0DXP/th.jpg",
            "https://i.ibb.co/5h6nx18/f285cc431b37aab2f3e2a2cec7f9ce0c08c16df5-00.jpg",
            "https://i.ibb.co/rwq7knN/colorb00007.png",
            "https://i.ibb.co/M9fQfDP/colorb00001.png",
            "https://i.ibb.co/rbv6dPn/armynow00013.png",
            "https://i.ibb.co/hLVR71w/a12.png",
            "https://i.ibb.co/dPyrvwb/a17.png",
            "https://i.ibb.co/CVzGN5d/a16.jpg",
            "https://i.ibb.co/KF47vXJ/a15.jpg",
            "https://i.ibb.co/KjBzDRT/a15.png",
            "https://i.ibb.co/FhJgVBZ/a14.jpg",
            "https://i.ibb.co/MCGstrJ/a13.jpg",
            "https://i.ibb.co/VQcJSF9/a2.jpg",
            "https://i.ibb.co/sJTXZYW/a5.png",
            "https://i.ibb.co/hHqNXHH/a3.png",
            "https://i.ibb.co/k5VV1H0/a6.jpg",
            "https://i.ibb.co/HpLJ5c5/a7.jpg",
            "https://i.ibb.co/RyzFCYc/a8.jpg",
            "https://i.ibb.co/zm1yDwJ/a4.jpg",
            "https://i.ibb.co/gr46pjn/a9.jpg",
            "https://i.ibb.co/kxCr4Dn/a9.png",
            "https://i.ibb.co/4PqJnHN/a1.jpg",
            "https://i.ibb.co/tJJd6F1/a10.jpg",
            "https://i.ibb.co/j4DffhG/a11.jpg"));

    /**
     * Built the same way as links, as a separate resizable list that starts with 11 entries;
     * changing one list never affects the other.
     */
    public static List<String> pr_links = new ArrayList<>(Arrays.asList(
            "https://i.ibb.co/zZmCxz5/24044fb10a6af979befeb8c8feea965dc3a45812-hq.jpg",
            "https://i.ibb.co/rHLjgxk/tumblr-opa35wy-L6x1vmlfhyo1-500.png",
            "https://i.ibb.co/sFnqhSn/db9cxoq-d7fe0bc7-e475-4418-b53e-c72c4d93d44d.png",
            "https://i.ibb.co/s27XGk1/ebb4ea81dd3f61ef4028640eec680a8959a49f8e-hq.jpg",
            "https://i.ibb.co/N3B9wPX/29d76f30bc62934ddc4072d2b0f312c10efe6964-hq.jpg",
            "https://i.ibb.co/F3m164q/a6cec81bedafe4d17b691536c524533e9b344a83-hq.jpg",
            "https://i.ibb.co/vqRf90Q/18712c4930a34b0419055e4725b92e68ef8791bb-hq.jpg",
            "https://i.ibb.co/wwQb6dT/40a7f3de80b2a5c42cc8914439b31cbb.jpg",
            "https://i.ibb.co/5hk63Dk/kissclipart-bts-army-coloring-clipart-coloring-book-bts-army-caf198673523ec7a.jpg",
            "https://i.ibb.co/G5ckQq7/26b92022f93e325e4856dbecee7c57fe.jpg",
            "https://i.ibb.co/bKJK4dJ/a8b8578a52f3fbe514c97cf8cefccb3202bda8d9-hq.jpg"));

    /**
     * The private constructor, together with the final class, keeps this a holder of static data
     * that cannot be instantiated or subclassed.
     */
    private Resource_Utils() {}
}
