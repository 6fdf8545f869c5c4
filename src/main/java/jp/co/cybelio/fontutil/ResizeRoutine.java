/*
 * Scales a bitmap of one bit per pixel, packed with the leftmost pixel of each byte in its high
 * bit, to a new width and height. ImageResize is the entry point. When neither dimension grows, it
 * hands off to ImageResize2, which votes each target pixel from the block of source pixels that
 * maps onto it. Otherwise it replicates or drops whole rows into a temporary image with
 * default_op_h, then whole bit columns into the result with xybit_op_w. Both paths only OR bits
 * into pNewImage, so a correct result needs that buffer to start cleared.
 */
package jp.co.cybelio.fontutil;

public class ResizeRoutine
{
    /**
     * Indexed by x % 8. Index 0 is the most significant bit, so pixel 0 of a row is bit 7 of its
     * first byte.
     */
    static final byte bMaskBits[] =
    { -128, 64, 32, 16, 8, 4, 2, 1
    };

    /**
     * Returns -1 for a new size that is not positive; otherwise it returns 0 or ImageResize2's
     * result. nAdjust only selects the source row padding; output rows are padded to whole bytes.
     */
    static int ImageResize(byte pOldImage[], int nOldWidth, int nOldHeight, int nNewWidth, int nNewHeight, byte pNewImage[], int nAdjust)
        {
            if(nNewWidth <= 0 || nNewHeight <= 0)
                return -1;
            // Replication is used when width or height grows; only when neither grows does the
            // case go to the area-sampling ImageResize2.
            if(nOldWidth >= nNewWidth && nOldHeight >= nNewHeight)
            {
                return ImageResize2(pOldImage, nOldWidth, nOldHeight, nNewWidth, nNewHeight, pNewImage, nAdjust);
            } else
            {
                // Rounds the new width up to whole bytes: width 10 gives (17 & 0xfff8) / 8 = 2.
                int nNewBytesPerLine = ((nNewWidth + 7) & 0xfff8) / 8;
                // As in ImageResize2, nAdjust 31 means source rows padded to 32 bits, anything else
                // to whole bytes: width 10 gives (41 & 0xffe0) / 8 = 4 or 2 bytes.
                int nOldBytesPerLine = nAdjust == 31 ? ((nOldWidth + 31) & 0xffe0) / 8 : (nOldWidth + 7) / 8;
                // Holds the new number of rows but keeps the source row stride, because the row
                // pass copies whole source rows unchanged.
                int lLength = nNewHeight * nOldBytesPerLine;
                byte pTempImage[] = new byte[lLength];
                // Scale rows into the temporary image
                if(nNewHeight != nOldHeight)
                    if(nNewHeight > nOldHeight)
                    {
                        // New row i takes source row i * nOldHeight / nNewHeight. As the height
                        // grows, that index rises by at most one per step, so counting its changes
                        // in j keeps j equal to it. Growing 2 rows to 3 gives k = 0, 0, 1, so rows
                        // 0, 0 and 1 are copied.
                        int i = 0;
                        int j = 0;
                        int l = 0;
                        for(int k = j; nNewHeight > i; i++)
                        {
                            k = (i * nOldHeight) / nNewHeight;
                            if(k != l)
                            {
                                j++;
                                l = k;
                            }
                            default_op_h(i, j, pOldImage, pTempImage, nOldBytesPerLine);
                        }

                    } else
                    {
                        int i;
                        // Clears the temporary rows, so any row the loop below does not fill stays
                        // blank.
                        for(i = 0; i < lLength; pTempImage[i++] = 0);
                        int j = 0;
                        int k = 0;
                        int l;
                        // Source row i is kept when (i + 1) * nNewHeight / nOldHeight steps up,
                        // and it goes to the next free target row j. Shrinking 3 rows to 2 gives l
                        // = 0, 1, 2, so rows 1 and 2 are kept and row 0 is dropped.
                        for(i = 0; nOldHeight > i; i++)
                        {
                            l = ((i + 1) * nNewHeight) / nOldHeight;
                            if(l != k)
                            {
                                default_op_h(j, i, pOldImage, pTempImage, nOldBytesPerLine);
                                j++;
                                k = l;
                            }
                        }

                    } else
                    {
                        // With equal heights, the source rows are copied unchanged, at the source
                        // stride.
                        System.arraycopy(pOldImage, 0, pTempImage, 0, nOldHeight * nOldBytesPerLine);
                    }
                // Scale columns into the new image
                if(nNewWidth != nOldWidth)
                    if(nNewWidth > nOldWidth)
                    {
                        // Uses the same nearest-neighbour rule for columns: new column l takes
                        // source column l * nOldWidth / nNewWidth, tracked by j, and xybit_op_w
                        // copies that bit down all nNewHeight rows.
                        int k = 0;
                        int i = 0;
                        int j = 0;
                        for(int l = 0; nNewWidth > l; l++)
                        {
                            i = (l * nOldWidth) / nNewWidth;
                            if(i != k)
                            {
                                j++;
                                k = i;
                            }
                            xybit_op_w(l, j, pTempImage, pNewImage, nOldBytesPerLine, nNewBytesPerLine, nNewHeight);
                        }

                    } else
                    {
                        int k = 0;
                        int i = 0;
                        int l;
                        // Column dropping mirrors the row case: source column j is kept when (j +
                        // 1) * nNewWidth / nOldWidth steps up, and it is written to the next
                        // target column i.
                        for(int j = 0; nOldWidth > j; j++)
                        {
                            l = ((j + 1) * nNewWidth) / nOldWidth;
                            if(l != k)
                            {
                                xybit_op_w(i, j, pTempImage, pNewImage, nOldBytesPerLine, nNewBytesPerLine, nNewHeight);
                                i++;
                                k = l;
                            }
                        }

                    } else
                    {
                        // With equal widths, the temporary rows are copied directly into the
                        // result.
                        System.arraycopy(pTempImage, 0, pNewImage, 0, nNewHeight * nNewBytesPerLine);
                    }
                pTempImage = null;
                return 0;
            }
        }

        /**
         * Maps every source pixel to the target cell (x * nNewWidth / nOldWidth, y * nNewHeight /
         * nOldHeight), and counts per cell how many source pixels arrived and how many were set.
         * The method returns 0.
         */
        static int ImageResize2(byte pOldImage[], int nOldWidth, int nOldHeight, int nNewWidth, int nNewHeight, byte pNewImage[], int nAdjust)
        {
            byte result = 0;
            // Both arrays are indexed row-major by y * nNewWidth + x.
            int[] bSumImage = new int[nNewWidth * nNewHeight];
            int[] bSumCount = new int[nNewWidth * nNewHeight];
            int nLineByteC;
            if(nAdjust == 31)
            {
                nLineByteC = ((nOldWidth + 31) & 0xffe0) / 8;
            } else
            {
                nLineByteC = (nOldWidth + 7) / 8;
            }
            int nTotalLen = nNewHeight * nNewWidth;
            for(int nIdx = 0; nIdx < nTotalLen; nIdx++)
            {
                bSumCount[nIdx] = 0;
                bSumImage[nIdx] = 0;
            }
            
            // Accumulate set pixels and pixel counts per target cell
            for(int nIdxH = 0; nIdxH < nOldHeight; nIdxH++)
            {
                int nNewIdxH = nIdxH * nNewHeight / nOldHeight;
                for(int nIdxW = 0; nIdxW < nOldWidth; nIdxW++)
                {
                    int nNewIdxW = nIdxW * nNewWidth / nOldWidth;
                    int nSetIdx = nNewWidth * nNewIdxH + nNewIdxW;
                    bSumImage[nSetIdx] += GetPixel(nIdxW, nIdxH, nLineByteC, pOldImage);
                    bSumCount[nSetIdx]++;
                }

            }
            // From here on, nLineByteC is the output row stride, rounded to whole bytes.
            nLineByteC = ((nNewWidth + 7) & 0xfff8) / 8;
            int nByteBasePos = 0;
            int nIdx = 0;
            for(int nIdxH = 0; nIdxH < nNewHeight; nIdxH++)
            {
                
                int nBytePos = nByteBasePos;
                int nBitPos = 0;
                for(int nIdxW = 0; nIdxW < nNewWidth; nIdxW++, nIdx++)
                {
                    // A cell that no source pixel maps to stays clear; that cannot happen here,
                    // since ImageResize sends no growing dimension to this method.
                    if(bSumCount[nIdx] != 0)
                    {
                        // The cell is set when at least this many of its pixels are set: half the
                        // count, at least 1, and halved again from 4 up. A 2x2 block (count 4)
                        // needs 2 set pixels, a 3x3 block (count 9) needs 4 / 2 = 2, and a lone
                        // pixel needs 1.
                        int nThreshold = bSumCount[nIdx] / 2;
                        if(nThreshold <= 0)
                        {
                            nThreshold = 1;
                        } else if(nThreshold >= 4)
                        {
                            nThreshold /= 2;
                        }
                        if(bSumImage[nIdx] >= nThreshold) {
                            pNewImage[nBytePos] |= bMaskBits[nBitPos];
                        }
                    }
                    // Moves one bit right; after bit 7 it moves on to the next byte of the row.
                    nBitPos++;
                    if(nBitPos >= 8)
                    {
                        nBitPos = 0;
                        nBytePos++;                        
                    }
                }
        
                // Each row starts at a multiple of the output stride, so padding bits at the end
                // of a row are skipped.
                nByteBasePos += nLineByteC;
            }

            return result;
        }

        /**
         * Copies the bit in column j of each row of pOldImage into column i of pNewImage for
         * nNewHeight rows, advancing each position by its own row stride. A clear source bit
         * leaves the target bit as it was.
         */
        static void xybit_op_w(int i, int j, byte pOldImage[], byte pNewImage[], int nOldBytesPerLine, int nNewBytesPerLine, int nNewHeight)
        {
            int f_byt = j >> 3;
            int t_byt = i >> 3;
            int f_bit = j & 7;
            int t_bit = i & 7;
            byte ucMaskF = bMaskBits[f_bit];
            byte ucMaskT = bMaskBits[t_bit];
            for(int k = 0; nNewHeight > k; k++)
            {
                if((pOldImage[f_byt] & ucMaskF) != 0) {
                    pNewImage[t_byt] |= ucMaskT;
                }
                t_byt += nNewBytesPerLine;
                f_byt += nOldBytesPerLine;
            }

        }

        /**
         * Copies source row j into target row i; both images use nOldBytesPerLine as their stride.
         */
        static void default_op_h(int i, int j, byte pOldImage[], byte pNewImage[], int nOldBytesPerLine)
        {
            System.arraycopy(pOldImage, j * nOldBytesPerLine, pNewImage, i * nOldBytesPerLine, nOldBytesPerLine);
        }

        /**
         * Returns 1 if pixel (nX, nY) is set in a bitmap with nBmpLineByteC bytes per row, else 0,
         * so the result can be added straight into the sums.
         */
        static byte GetPixel(int nX, int nY, int nBmpLineByteC, byte[] bSourceBmp)
        {
            if((bSourceBmp[nY * nBmpLineByteC + nX / 8] & bMaskBits[nX % 8]) != 0) {
                return 1;
            }
            return 0;
        }
    }
