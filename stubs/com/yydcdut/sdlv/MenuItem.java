/*
 * Stand-in for one button of the slide-and-drag list's row menu, a library that no registry here
 * serves. Direction -1 puts the button at the row's right end, shown by a slide to the left;
 * direction 1 at its left end, shown by a slide to the right.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
    int width;
    Drawable background;
    String text;
    int direction;
    int textColor;
    int textSize;

    public static class Builder {
        private MenuItem item = new MenuItem();

        public Builder setWidth(int width) {
            item.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            item.background = background;
            return this;
        }

        public Builder setText(String text) {
            item.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            item.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            item.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            item.textSize = textSize;
            return this;
        }

        public MenuItem build() {
            return item;
        }
    }
}
