/*
 * Registers three block entity types in the built-in block entity registry under the chroma
 * namespace, binding each to its constructor and its block from ModBlocks. Registration happens in
 * the static field initializers, so it runs when the class is first initialized.
 */
package com.garleria.block.entity;

import com.garleria.block.ModBlocks;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities
{
	public static final BlockEntityType<XpFountainBlockEntity> XP_FOUNTAIN = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath("chroma", "xp_fountain"), FabricBlockEntityTypeBuilder.create(XpFountainBlockEntity::new, ModBlocks.XP_FOUNTAIN).build());
	public static final BlockEntityType<OriginAltarBlockEntity> ORIGIN_ALTAR = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath("chroma", "origin_altar"), FabricBlockEntityTypeBuilder.create(OriginAltarBlockEntity::new, ModBlocks.ORIGIN_ALTAR).build());
	public static final BlockEntityType<MonolithBlockEntity> MONOLITH = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, Identifier.fromNamespaceAndPath("chroma", "monolith"), FabricBlockEntityTypeBuilder.create(MonolithBlockEntity::new, ModBlocks.MONOLITH).build());

	private ModBlockEntities()
	{
	}

	/**
	 * Calling this static method initializes the class, which runs the registrations above.
	 */
	public static void register()
	{
	}
}
