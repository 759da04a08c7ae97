// Stand-in for Minecraft's net.minecraft.world.food.FoodData, written for Astral Skill Tree.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int level) {
        foodLevel = Math.max(0, Math.min(20, level));
    }

    public void eat(int food, float saturationModifier) {
        setFoodLevel(foodLevel + food);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    /** Every 4 points of exhaustion cost one point of saturation, or of food once saturation is gone. */
    public void addExhaustion(float amount) {
        exhaustionLevel = Math.max(0.0F, Math.min(40.0F, exhaustionLevel + amount));
        // Drained at once; the game drains 4 per tick instead.
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) saturationLevel = Math.max(0.0F, saturationLevel - 1.0F);
            else setFoodLevel(foodLevel - 1);
        }
    }
}
