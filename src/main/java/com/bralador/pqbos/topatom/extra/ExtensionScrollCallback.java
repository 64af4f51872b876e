/*
 * Acts as the DiffUtil callback for an ExtensionScrollAtom, comparing an old and a new snapshot of
 * its rows. Each row has a list of strings plus, at the same index, optional per-row maps for
 * image, radio, check and range-slider values. The caller fills both snapshots through the setters
 * before the diff runs. The list sizes and both comparison methods read those fields together with
 * the atom's bind flags, so only the kinds of data the atom binds take part.
 */
package com.bralador.pqbos.topatom.extra;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

import com.bralador.pqbos.topatom.ExtensionScrollAtom;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtensionScrollCallback extends DiffUtil.Callback {
    /**
     * Queried on every call for which bindings are active; each active flag adds one more list to
     * the size choice and to the row comparison.
     */
    private ExtensionScrollAtom objAtom;

    // 변경 전 데이터 및 속성 정보
    private ArrayList<ArrayList<String>> m_alOldStrDatas = new ArrayList<>();
    /**
     * Each auxiliary list holds one map per row, so index i here is meant to line up with index i
     * of the string rows.
     */
    private ArrayList<HashMap<String, byte[]>> m_alOldImageDatas = new ArrayList<>();
    private ArrayList<HashMap<String, String>> m_alOldRadioDatas = new ArrayList<>();
    private ArrayList<HashMap<String, Boolean>> m_alOldCheckDatas = new ArrayList<>();
    private ArrayList<HashMap<String, float[]>> m_alOldRangeSliderDatas = new ArrayList<>();
    private HashMap<String, View> m_hmlOldChangedPropertyView;

    // 변경 후 데이터 및 속성 정보
    private ArrayList<ArrayList<String>> m_alNewStrDatas = new ArrayList<>();
    private ArrayList<HashMap<String, byte[]>> m_alNewImageDatas = new ArrayList<>();
    private ArrayList<HashMap<String, String>> m_alNewRadioDatas = new ArrayList<>();
    private ArrayList<HashMap<String, Boolean>> m_alNewCheckDatas = new ArrayList<>();
    private ArrayList<HashMap<String, float[]>> m_alNewRangeSliderDatas = new ArrayList<>();
    private HashMap<String, View> m_hmlNewChangedPropertyView;

    private int nType;

    public ExtensionScrollCallback(ExtensionScrollAtom objAtom) {
        this.objAtom = objAtom;
    }

    @Override
    public int getOldListSize() {
        // Checks scan, radio, check and range slider in that order and returns the first bound
        // list that is longer than the string rows. For example, with 3 string rows, radio bound
        // with 5 entries and scan not bound, the size is 5. If scan were also bound with 4 images,
        // the size would be 4, because scan is tested first.
        if (objAtom.isBindScan() && m_alOldStrDatas.size() < m_alOldImageDatas.size())
            return m_alOldImageDatas.size();
        else if (objAtom.isBindRadio() && m_alOldStrDatas.size() < m_alOldRadioDatas.size())
            return m_alOldRadioDatas.size();
        else if (objAtom.isBindCheck() && m_alOldStrDatas.size() < m_alOldCheckDatas.size())
            return m_alOldCheckDatas.size();
        else if (objAtom.isBindRangeSlider() && m_alOldStrDatas.size() < m_alOldRangeSliderDatas.size())
            return m_alOldRangeSliderDatas.size();
        else {
            return m_alOldStrDatas.size();
        }
    }

    @Override
    public int getNewListSize() {
        // Mirrors getOldListSize for the new snapshot, using the same order of checks.
        if (objAtom.isBindScan() && m_alNewStrDatas.size() < m_alNewImageDatas.size())
            return m_alNewImageDatas.size();
        else if (objAtom.isBindRadio() && m_alNewStrDatas.size() < m_alNewRadioDatas.size())
            return m_alNewRadioDatas.size();
        else if (objAtom.isBindCheck() && m_alNewStrDatas.size() < m_alNewCheckDatas.size())
            return m_alNewCheckDatas.size();
        else if (objAtom.isBindRangeSlider() && m_alNewStrDatas.size() < m_alNewRangeSliderDatas.size())
            return m_alNewRangeSliderDatas.size();
        else
            return m_alNewStrDatas.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Compares whole row contents rather than a key, so a row whose data changed is reported
        // as a different item. The checks run in sequence, and each later one runs only while bRet
        // is still true.
        boolean bRet = false;
        try {
            int nOldStrSize = 0;

            // When both snapshots have no string rows they count as equal, and nOldStrSize stays
            // 0.
            if (m_alNewStrDatas.size() == 0 && m_alOldStrDatas.size() == 0) {
                bRet = true;
            } else if (m_alNewStrDatas.size() != m_alOldStrDatas.size()) {
                bRet = false;
            } else {
                // A position can exceed the string rows when the list size came from a longer
                // auxiliary list. Such positions are reported as different instead of being
                // indexed.
                if (oldItemPosition >= m_alOldStrDatas.size() || newItemPosition >= m_alNewStrDatas.size())
                    return false;

                // ArrayList.equals compares the strings element by element and in order.
                bRet = m_alOldStrDatas.get(oldItemPosition).equals(m_alNewStrDatas.get(newItemPosition));
                // Recorded only on this branch. When both string lists are empty, a non-empty
                // auxiliary list then fails the size check below. For example, with 0 strings and
                // 2 images on each side, 0 != 2 gives false.
                nOldStrSize = m_alOldStrDatas.size();
            }

            if (bRet && objAtom.isBindScan()) {
                if (m_alNewImageDatas.size() == 0 && m_alOldImageDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewImageDatas.size() != m_alOldImageDatas.size() || nOldStrSize != m_alOldImageDatas.size()) {
                    bRet = false;
                } else {
                    // HashMap.equals compares byte[] values by reference, so two maps match only
                    // when they hold the same array objects.
                    bRet = m_alOldImageDatas.get(oldItemPosition).equals(m_alNewImageDatas.get(newItemPosition));
                }
            }

            // Applies the same rules as the image check to the radio maps, and runs only if
            // everything before it matched.
            if (bRet && objAtom.isBindRadio()) {
                if (m_alNewRadioDatas.size() == 0 && m_alOldRadioDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewRadioDatas.size() != m_alOldRadioDatas.size() || nOldStrSize != m_alOldRadioDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldRadioDatas.get(oldItemPosition).equals(m_alNewRadioDatas.get(newItemPosition));
                }
            }

            if (bRet && objAtom.isBindCheck()) {
                if (m_alNewCheckDatas.size() == 0 && m_alOldCheckDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewCheckDatas.size() != m_alOldCheckDatas.size() || nOldStrSize != m_alOldCheckDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldCheckDatas.get(oldItemPosition).equals(m_alNewCheckDatas.get(newItemPosition));
                }
            }

            if (bRet && objAtom.isBindRangeSlider()) {
                if (m_alNewRangeSliderDatas.size() == 0 && m_alOldRangeSliderDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewRangeSliderDatas.size() != m_alOldRangeSliderDatas.size() || nOldStrSize != m_alOldRangeSliderDatas.size()) {
                    bRet = false;
                } else {
                    // Like the byte[] case, float[] values inside the maps are compared by
                    // reference.
                    bRet = m_alOldRangeSliderDatas.get(oldItemPosition).equals(m_alNewRangeSliderDatas.get(newItemPosition));
                }
            }
        } catch (Exception ignored) {
        }

        // An exception thrown by a get or equals inside the try leaves bRet at the value set by
        // the last step that completed.
        return bRet;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Repeats the areItemsTheSame comparison step for step, so any change in a row's data has
        // already made the items differ.
        boolean bRet = false;
        try {
            int nOldStrSize = 0;

            if (m_alNewStrDatas.size() == 0 && m_alOldStrDatas.size() == 0) {
                bRet = true;
            } else if (m_alNewStrDatas.size() != m_alOldStrDatas.size()) {
                bRet = false;
            } else {
                if (oldItemPosition >= m_alOldStrDatas.size() || newItemPosition >= m_alNewStrDatas.size())
                    return false;

                bRet = m_alOldStrDatas.get(oldItemPosition).equals(m_alNewStrDatas.get(newItemPosition));
                nOldStrSize = m_alOldStrDatas.size();
            }

            if (bRet && objAtom.isBindScan()) {
                if (m_alNewImageDatas.size() == 0 && m_alOldImageDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewImageDatas.size() != m_alOldImageDatas.size() || nOldStrSize != m_alOldImageDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldImageDatas.get(oldItemPosition).equals(m_alNewImageDatas.get(newItemPosition));
                }
            }

            if (bRet && objAtom.isBindRadio()) {
                if (m_alNewRadioDatas.size() == 0 && m_alOldRadioDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewRadioDatas.size() != m_alOldRadioDatas.size() || nOldStrSize != m_alOldRadioDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldRadioDatas.get(oldItemPosition).equals(m_alNewRadioDatas.get(newItemPosition));
                }
            }

            if (bRet && objAtom.isBindCheck()) {
                if (m_alNewCheckDatas.size() == 0 && m_alOldCheckDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewCheckDatas.size() != m_alOldCheckDatas.size() || nOldStrSize != m_alOldCheckDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldCheckDatas.get(oldItemPosition).equals(m_alNewCheckDatas.get(newItemPosition));
                }
            }

            if (bRet && objAtom.isBindRangeSlider()) {
                if (m_alNewRangeSliderDatas.size() == 0 && m_alOldRangeSliderDatas.size() == 0) {
                    bRet = true;
                } else if (m_alNewRangeSliderDatas.size() != m_alOldRangeSliderDatas.size() || nOldStrSize != m_alOldRangeSliderDatas.size()) {
                    bRet = false;
                } else {
                    bRet = m_alOldRangeSliderDatas.get(oldItemPosition).equals(m_alNewRangeSliderDatas.get(newItemPosition));
                }
            }
        } catch (Exception ignored) {
        }

        return bRet;
    }

    public void setDataType(int nDataType) {
        nType = nDataType;

    }

    public void setOldStrDatas(ArrayList<ArrayList<String>> alOldStrDatas) {
        // Each setter keeps the caller's list itself, so later changes to that list show up in the
        // diff.
        m_alOldStrDatas = alOldStrDatas;
    }

    public void setNewStrDatas(ArrayList<ArrayList<String>> alNewStrDatas) {
        m_alNewStrDatas = alNewStrDatas;
    }

    public void setOldImageDatas(ArrayList<HashMap<String, byte[]>> alOldImageDatas) {
        m_alOldImageDatas = alOldImageDatas;
    }

    public void setOldRadioDatas(ArrayList<HashMap<String, String>> alOldRadioDatas) {
        m_alOldRadioDatas = alOldRadioDatas;
    }

    public void setOldCheckDatas(ArrayList<HashMap<String, Boolean>> alOldCheckDatas) {
        m_alOldCheckDatas = alOldCheckDatas;
    }

    public void setOldRangeSliderDatas(ArrayList<HashMap<String, float[]>> alOldRangeSliderDatas) {
        m_alOldRangeSliderDatas = alOldRangeSliderDatas;
    }

    public void setNewImageDatas(ArrayList<HashMap<String, byte[]>> alNewImageDatas) {
        m_alNewImageDatas = alNewImageDatas;
    }

    public void setNewRadioDatas(ArrayList<HashMap<String, String>> alNewRadioDatas) {
        m_alNewRadioDatas = alNewRadioDatas;
    }

    public void setNewCheckDatas(ArrayList<HashMap<String, Boolean>> alNewCheckDatas) {
        m_alNewCheckDatas = alNewCheckDatas;

    }

    public void setNewRangeSliderDatas(ArrayList<HashMap<String, float[]>> alNewRangeSliderDatas) {
        m_alNewRangeSliderDatas = alNewRangeSliderDatas;
    }

    public void setOldChangedPropertyView(HashMap<String, View> hmlOldChangedPropertyView) {
        m_hmlOldChangedPropertyView = hmlOldChangedPropertyView;
    }

    public void setNewChangedPropertyView(HashMap<String, View> hmlNewChangedPropertyView) {
        m_hmlNewChangedPropertyView = hmlNewChangedPropertyView;
    }
}
