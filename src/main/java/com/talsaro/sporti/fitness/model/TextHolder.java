/*
 * Mutable pair of a text and a number; the number has a setter but is read only through its public
 * field.
 */
package com.talsaro.sporti.fitness.model;

public class TextHolder
{
    public String  text;
    public int number;

    public TextHolder()
    {

    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }
}
