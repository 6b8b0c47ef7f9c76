/*
 * Reads one chunk at a time from a random-access PNG, JNG or MNG stream and turns it into a typed
 * chunk object. readChunk reads the four-byte length and type, picks a chunk class by the type's
 * lowercased code, and lets that class's constructor read from the stream. It then moves the
 * stream just past the chunk's trailing four-byte field, so the next call starts at the following
 * chunk. The header fields kept on the factory come from the most recent IHDR chunk and are handed
 * to bKGD and tRNS parsing, so one factory instance should read all chunks of an image in file
 * order.
 */
package com.cytania.reader.png;

import com.cytania.reader.jng.JDAAchunk;
import com.cytania.reader.jng.JDATchunk;
import com.cytania.reader.jng.JHDRchunk;
import com.cytania.reader.jng.JSEPchunk;
import com.cytania.reader.mng.BACKchunk;
import com.cytania.reader.mng.BASIchunk;
import com.cytania.reader.mng.CLIPchunk;
import com.cytania.reader.mng.CLONchunk;
import com.cytania.reader.mng.DBYKchunk;
import com.cytania.reader.mng.DEFIchunk;
import com.cytania.reader.mng.DHDRchunk;
import com.cytania.reader.mng.DISCchunk;
import com.cytania.reader.mng.DROPchunk;
import com.cytania.reader.mng.ENDLchunk;
import com.cytania.reader.mng.FRAMchunk;
import com.cytania.reader.mng.IJNGchunk;
import com.cytania.reader.mng.IPNGchunk;
import com.cytania.reader.mng.LOOPchunk;
import com.cytania.reader.mng.MAGNchunk;
import com.cytania.reader.mng.MENDchunk;
import com.cytania.reader.mng.MHDRchunk;
import com.cytania.reader.mng.MOVEchunk;
import com.cytania.reader.mng.ORDRchunk;
import com.cytania.reader.mng.PASTchunk;
import com.cytania.reader.mng.PPLTchunk;
import com.cytania.reader.mng.PROMchunk;
import com.cytania.reader.mng.SAVEchunk;
import com.cytania.reader.mng.SEEKchunk;
import com.cytania.reader.mng.SHOWchunk;
import com.cytania.reader.mng.TERMchunk;
import com.cytania.reader.mng.eXPIchunk;
import com.cytania.reader.mng.fPRIchunk;
import com.cytania.reader.mng.nEEDchunk;
import com.cytania.reader.mng.pHYgchunk;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.IOException;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class PNGchunkFactory {
    /**
     * Width from the most recent IHDR chunk; zero until one has been read.
     */
    int width;
    int height;
    /**
     * Bit depth copied from IHDR's colorDepth and passed on to tRNS parsing.
     */
    int bitDepth;
    /**
     * Color type from IHDR, passed to bKGD and tRNS; it stays 0 if those chunks appear before any
     * IHDR.
     */
    int colorType;
    /**
     * Creates new PNGchunkFactory
     */
    public PNGchunkFactory() {
    }

    /**
     * Expects the stream to be positioned at a chunk's length field. offset records where the type
     * field starts, so offset + 4 + length is the first byte after the data, however much the
     * chunk constructor consumed.
     */
    public PNGchunk readChunk(RandomAccessRO stream) throws IOException {
        AbstractChunk result;
        boolean flagState = PngReader.controlFlag;
        int length = IOutils.readInt4D(stream);
        long offset = stream.getFilePointer();
        int name = IOutils.readInt4D(stream);
        // chunk types are matched case-insensitively (all letters lowered)
        int lowerCaseName = (name | 0x20202020);
        // Prints each chunk's type as four characters to Sys.out.
        Sys.out.println(new String(AbstractChunk.int2bytes(name)));
        switch (lowerCaseName) {
            case 1651205988: // bKGD
                // The background is decoded using the color type from an IHDR read earlier by this
                // same factory.
                result = new bKGDchunk(name, stream, colorType, offset, length);
                break;
            case 1768449138: // IHDR
                result = new IHDRchunk(name, stream, offset, length);
                // Copies the header values so later chunks of the same image can be parsed against
                // them; a second IHDR overwrites them.
                width = ((IHDRchunk) result).width;
                height = ((IHDRchunk) result).height;
                bitDepth = ((IHDRchunk) result).colorDepth;
                colorType = ((IHDRchunk) result).colorType;
                break;
            case 1885895027: // pHYs
                result = new pHYschunk(name, stream, offset, length);
                break;
            case 1886155877: // PLTE
                result = new PLTEchunk(name, stream, offset, length);
                break;
            case 1768186228: // IDAT
                result = new IDATchunk(name, stream, offset, length);
                break;
            case 1768255076: // IEND
                result = new IENDchunk(name, stream, offset, length);
                break;
            case 1751741300: // hIST
                result = new hISTchunk(name, stream, offset, length);
                break;
            case 1734438241: // gAMA
                result = new gAMAchunk(name, stream, offset, length);
                break;
            case 1953066341: // tIME
                result = new tIMEchunk(name, stream, offset, length);
                break;
            case 1953656435: // tRNS
                // Transparency data depends on both the color type and the bit depth, so both
                // header values are passed.
                result = new tRNSchunk(name, stream, offset, length, colorType, bitDepth);
                break;
            case 1954049392: // tXMP
                result = new tXMPchunk(name, stream, offset, length);
                break;
            case 1936747636: // sPLT
                result = new sPLTchunk(name, stream, offset, length);
                break;
            case 1667789421: // cHRM
                result = new cHRMchunk(name, stream, offset, length);
                break;
            case 1936877410: // sRGB
                result = new sRGBchunk(name, stream, offset, length);
                break;
            case 1952807028: // tEXt
                result = new tEXtchunk(name, stream, offset, length);
                break;
            case 2054453364: // zTXt
                result = new zTXtchunk(name, stream, offset, length);
                break;
            case 1768121200: // iCCP
                result = new iCCPchunk(name, stream, offset, length);
                break;
            case 1885895015: // pHYg
                result = new pHYgchunk(name, stream, offset, length);
                break;
            case 1935829364: // sBIT
                result = new sBITchunk(name, stream, offset, length);
                break;
            case 1768582759: // IJNG
                result = new IJNGchunk(name, stream, offset, length);
                break;
            case 1784963444: // JDAT
                result = new JDATchunk(name, stream, offset, length);
                break;
            case 1784963425: // JDAA
                result = new JDAAchunk(name, stream, offset, length);
                break;
            case 1785226354: // JHDR
                result = new JHDRchunk(name, stream, offset, length);
                break;
            case 1785947504: // JSEP
                result = new JSEPchunk(name, stream, offset, length);
                break;
            case 1718645353: // fPRI
                result = new fPRIchunk(name, stream, offset, length);
                break;
            case 1852138852: // nEED
                result = new nEEDchunk(name, stream, offset, length);
                break;
            case 1769240692: // iTXt
                result = new iTXtchunk(name, stream, offset, length);
                break;
            case 1835558002: // MHDR
                result = new MHDRchunk(name, stream, offset, length);
                break;
            case 1819242352: // LOOP
                result = new LOOPchunk(name, stream, offset, length);
                break;
            case 1886547821: // PROM
                result = new PROMchunk(name, stream, offset, length);
                break;
            case 1869767794: // ORDR
                result = new ORDRchunk(name, stream, offset, length);
                break;
            case 1650549611: // BACK
                result = new BACKchunk(name, stream, offset, length);
                break;
            case 1650553705: // BASI
                result = new BASIchunk(name, stream, offset, length);
                break;
            case 1668049264: // CLIP
                result = new CLIPchunk(name, stream, offset, length);
                break;
            case 1668050798: // CLON
                result = new CLONchunk(name, stream, offset, length);
                break;
            case 1684175211: // DBYK
                result = new DBYKchunk(name, stream, offset, length);
                break;
            case 1684366953: // DEFI
                result = new DEFIchunk(name, stream, offset, length);
                break;
            case 1684563058: // DHDR
                result = new DHDRchunk(name, stream, offset, length);
                break;
            case 1684632419: // DISC
                result = new DISCchunk(name, stream, offset, length);
                break;
            case 1685221232: // DROP
                result = new DROPchunk(name, stream, offset, length);
                break;
            case 1701733484: // ENDL
                result = new ENDLchunk(name, stream, offset, length);
                break;
            case 1702391913: // eXPI
                result = new eXPIchunk(name, stream, offset, length);
                break;
            case 1718772077: // FRAM
                result = new FRAMchunk(name, stream, offset, length);
                break;
            case 1768975975: // IPNG
                result = new IPNGchunk(name, stream, offset, length);
                break;
            case 1835100014: // MAGN
                result = new MAGNchunk(name, stream, offset, length);
                break;
            case 1835363940: // MEND
                result = new MENDchunk(name, stream, offset, length);
                break;
            case 1836021349: // MOVE
                result = new MOVEchunk(name, stream, offset, length);
                break;
            case 1885434740: // PAST
                result = new PASTchunk(name, stream, offset, length);
                break;
            case 1886415988: // PPLT
                result = new PPLTchunk(name, stream, offset, length);
                break;
            case 1935767141: // SAVE
                result = new SAVEchunk(name, stream, offset, length);
                break;
            case 1936024939: // SEEK
                result = new SEEKchunk(name, stream, offset, length);
                break;
            case 1936224119: // SHOW
                result = new SHOWchunk(name, stream, offset, length);
                break;
            case 1952805485: // TERM
                result = new TERMchunk(name, stream, offset, length);
                break;
            default:
                // Any unrecognised type is kept as a generic AbstractChunk holding its position
                // and length, so unknown chunks are passed over rather than rejected.
                result = new AbstractChunk(name, stream, offset, length);
                break;
        }
        //skip to next
        stream.seek(offset + 4 + length);
        // Reads and discards the four-byte checksum, leaving the stream at the next chunk's length
        // field; the checksum is not compared against anything here.
        IOutils.readInt4D(stream);
        // When AbstractChunk.flagToggle is set, PngReader.controlFlag becomes the opposite of its
        // value on entry; it is assigned rather than flipped, so the result depends only on the
        // value read at the start.
        if (AbstractChunk.flagToggle) {
            PngReader.controlFlag = !flagState;
        }
        return result;
    }
}
