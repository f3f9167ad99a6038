package anaphor;

import javax.lang.model.type.TypeMirror;

/**
 * An indirect anaphor: a dot and a name where an expression starts, such as .Integer or
 * .Inner.s, standing for a value that one of the two statements before it produced.
 */
final class Anaphor {
    final Source source;
    /** The offsets of its dot and of its end in the source's text. */
    final int dot;
    final int end;
    /** Its type, or null when no part of its name names a type. */
    TypeMirror type;
    /** The end of the part of its name that names its type; the rest is a field access. */
    int typeEnd;
    /** What it refers to, or null when it is not anchored. */
    Anchor anchor;
    /** The field of the anchor's value that it stands for (Type 2), or null (Type 1). */
    String field;
    /** The type of the local that holds the anchor's value. */
    String localType;

    Anaphor(Source source, int dot, int end) {
        this.source = source;
        this.dot = dot;
        this.end = end;
    }

    /** Its name as written, field access and type arguments included. */
    String name() {
        return source.text.substring(dot + 1, end);
    }

    /** Its type as written. */
    String typeName() {
        return source.text.substring(dot + 1, typeEnd);
    }

    /** Its text up to the end of its type, as error messages name it. */
    String head() {
        return "." + typeName();
    }
}
