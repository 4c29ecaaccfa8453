/*
 * A sprite tied to its owning `CombatScreen`; `draw` catches any exception from painting and logs
 * it instead of passing it on.
 */
import javax.microedition.lcdui.Graphics;

public class Warrior extends Sprite {
    public CombatScreen owner;

    public Warrior(CombatScreen owner) {
        try {
            this.owner = owner;
        } catch (Exception ex) {
            System.out.println("error constructor warrior " + ex);
        }
    }

    public void draw(Graphics graphics) {
        try {
            super.draw(graphics);
        } catch (Exception ex) {
            System.out.println("error paint warrior " + ex);
        }
    }
}
