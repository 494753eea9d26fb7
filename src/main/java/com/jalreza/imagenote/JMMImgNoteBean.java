/*
 * Holds all the notes of one image, with the list starting empty.
 */
package com.jalreza.imagenote;

import java.util.ArrayList;
import java.util.List;

/**
 * 一张图片的全部标注。
 */
public class JMMImgNoteBean {
    public List<JMMNoteBean> notes = new ArrayList<>();
}
