/*
 * Holds a rectangle as left, top, width and height. Right and bottom are computed from these as
 * sums, so offset moves it without changing its size, and the width and height setters resize it
 * while the left and top edges stay put. The left edge changes only through the constructor or
 * offset.
 */
package com.bralador.pqcore.library.lightGdi;

/**
 * A rectangle in model units: left, top, width and height.
 */
public class Rectangle
{
    private int m_nLeft;
    private int m_nTop;
    private int m_nWidth;
    private int m_nHeight;

    /**
     * Every field stays 0: an empty rectangle at the origin.
     */
    public Rectangle()
    {
    }

    public Rectangle(int nLeft, int nTop, int nWidth, int nHeight)
    {
        m_nLeft = nLeft;
        m_nTop = nTop;
        m_nWidth = nWidth;
        m_nHeight = nHeight;
    }

    public int getLeft() { return m_nLeft; }

    public int getTop() { return m_nTop; }

    public int getWidth() { return m_nWidth; }

    public int getHeight() { return m_nHeight; }

    public void setTop(int nTop) { m_nTop = nTop; }

    public void setWidth(int nWidth) { m_nWidth = nWidth; }

    public void setHeight(int nHeight) { m_nHeight = nHeight; }

    /**
     * Computed on each call, e.g. left 10 and width 5 give 15.
     */
    public int getRight() { return m_nLeft + m_nWidth; }

    public int getBottom() { return m_nTop + m_nHeight; }

    /** Moves the rectangle by the given distances. */
    public void offset(int nX, int nY)
    {
        m_nLeft += nX;
        m_nTop += nY;
    }

    /**
     * Builds a new Rectangle from the four values, so offsetting or resizing the copy leaves this
     * one unchanged.
     */
    @Override
    public Rectangle clone()
    {
        return new Rectangle(m_nLeft, m_nTop, m_nWidth, m_nHeight);
    }
}
