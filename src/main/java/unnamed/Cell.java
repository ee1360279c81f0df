/*
 * Holds one game cell as three signed bytes, read and written in the order kind, row, column.
 * getLabel uses column as an index into the world's text table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * game cell stored as three bytes
 */
public class Cell {

    public int kind;
    public int row, column;

    public Cell(DataInputStream dis) throws IOException {
        // game cell
        kind		= dis.readByte();
        row = dis.readByte();
        column = dis.readByte();
    }

    public void writeTo(DataOutputStream dos) throws IOException {
        dos.writeByte(kind);
        dos.writeByte(row);
        dos.writeByte(column);
    }

    public String getLabel(GameWorld map) {
        return map.texts[column].toString();
    }

    /**
     * @return always true
     */
    public boolean isActive() {
        return true;
    }
}
